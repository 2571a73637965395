/*
 * Holds the app's single shared playback state: a list of looping mood sounds, one separate hum
 * loop, and the mood and hum volumes that LoopMediaPlayer reads when it builds players.
 * mySoundModels and loopMediaPlayers are parallel lists, so index i of one belongs to index i of
 * the other, and every add and remove changes both at that index. The playing flag records the
 * global play or pause choice. play() and pause() apply it to every mood player and to the hum
 * loop together.
 */
package com.example.babysleepingsound.sound;

import android.content.Context;

import java.util.ArrayList;

public class MyMultiPlayerSingleton {
    /**
     * With a limit of 1, adding a different mood sound first removes the one already chosen.
     */
    private int MAX_SOUND = 1;

    private float moodVolume = 1;
    private float humVolume = 1;
    private String humSound = "";
    public int timeCounting = 0;
    public boolean hasCounting = false;
    public boolean playing = true;

    private ArrayList<MySoundModel> mySoundModels;
    private ArrayList<LoopMediaPlayer> loopMediaPlayers;

    private MyMultiPlayerSingleton() {
        mySoundModels = new ArrayList<>();
        loopMediaPlayers = new ArrayList<>();
    }

    private LoopMediaPlayer humLoopMediaPlayer;

    private static MyMultiPlayerSingleton instance;

    public static MyMultiPlayerSingleton getInstance() {
        if (instance == null) {
            instance = new MyMultiPlayerSingleton();
        }
        return instance;
    }


    /**
     * Works as a toggle: a name already in the list is removed and nothing is added. Example with
     * n1 selected: addSound n2 removes n1, which fades out, then builds a player for n2, marks its
     * model ready and starts everything. Unknown names are ignored.
     */
    public void addSound(Context context, String name) {
        final MySoundModel m = MySoundData.getModel(name);
        if (m == null) return;
        for (MySoundModel o : mySoundModels) {
            if (o.name.equals(m.name)) {
                remove(o.name);
                return;
            }
        }
        if (isMax()) remove(mySoundModels.get(0).name);
        if (!isMax()) {
            m.ready = true;
            LoopMediaPlayer loopMediaPlayer = LoopMediaPlayer.create(context, m.resId, 0);
            loopMediaPlayers.add(loopMediaPlayer);
            mySoundModels.add(m);
            play(name);
            play();
        }
    }

    /**
     * Starts the named sound only if it is ready and not already playing; otherwise the entry is
     * removed. Does nothing while globally paused.
     */
    public void play(String name) {
        if (!playing) return;
        for (int i = 0; i < mySoundModels.size(); i++) {
            if (mySoundModels.get(i).name.equals(name)) {
                if (mySoundModels.get(i).ready && !loopMediaPlayers.get(i).isPlaying()) {
                    loopMediaPlayers.get(i).start();
                } else {
                    remove(name);
                }
                break;
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause(String name) {
        for (int i = 0; i < mySoundModels.size(); i++) {
            if (mySoundModels.get(i).name.equals(name)) {
                if (mySoundModels.get(i).ready) {
                    loopMediaPlayers.get(i).pause();
                }
                break;
            }
        }
    }

    /**
     * destroy only starts a fade that finishes on a timer thread. The entry leaves both lists at
     * once, so later play, pause and volume calls no longer reach the fading player.
     */
    public void remove(String key) {
        for (int i = 0; i < mySoundModels.size(); i++) {
            if (mySoundModels.get(i).name.equals(key)) {
                loopMediaPlayers.get(i).destroy();
                loopMediaPlayers.remove(i);
                mySoundModels.remove(i);
                break;
            }
        }
    }

    public int indexOf(String name) {
        for (int i = 0; i < mySoundModels.size(); i++) {
            if (mySoundModels.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return mySoundModels.size();
    }

    public boolean isMax() {
        return mySoundModels.size() >= MAX_SOUND;
    }

    public boolean haveSound(String name) {
        for (MySoundModel m : mySoundModels) {
            if (m.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After this, play(name) does nothing until play() sets playing again.
     */
    public void pause() {
        playing = false;
        for (LoopMediaPlayer p : loopMediaPlayers) {
            p.pause();
        }
        pauseHum();
    }

    public void play() {
        playing = true;
        for (LoopMediaPlayer p : loopMediaPlayers) {
            p.start();
        }
        playHum();
    }

    public LoopMediaPlayer getLoopMediaPlayer(String name) {
        for (int i = 0; i < mySoundModels.size(); i++) {
            if (mySoundModels.get(i).name.equals(name)) {
                return loopMediaPlayers.get(i);
            }
        }
        return null;
    }

    public void setMoodVolume(float v) {
        this.moodVolume = v;
        for (LoopMediaPlayer p : loopMediaPlayers) {
            p.setVolume(moodVolume);
        }
    }

    public float getMoodVolume() {
        return this.moodVolume;
    }

    /**
     * Toggles the single hum loop: the current name removes it, and any other name replaces it. A
     * name missing from the catalog leaves no hum selected. The final play() also restarts every
     * mood sound.
     */
    public void addHum(Context context, String name) {
        if (humSound.equals(name)) {
            removeHum();
            return;
        } else {
            removeHum();
            humSound = name;
        }
        if (MySoundData.getModel(name) == null) {
            humSound = "";
            return;
        }
        humLoopMediaPlayer = LoopMediaPlayer.create(context, MySoundData.getModel(name).resId,1);
        humLoopMediaPlayer.setVolume(humVolume);
        play();
    }

    /**
     * The selection is cleared only when a player exists, and the player reference itself is kept.
     */
    public void removeHum() {
        if (humLoopMediaPlayer != null) {
            humSound = "";
            humLoopMediaPlayer.destroy();
        }
    }

    public void playHum() {
        if (humLoopMediaPlayer != null) {
            humLoopMediaPlayer.start();
        }
    }

    public void pauseHum() {
        if (humLoopMediaPlayer != null) {
            humLoopMediaPlayer.pause();
        }
    }

    public String getHumSound() {
        return this.humSound;
    }


    public void setHumVolume(float v) {
        this.humVolume = v;
        if (humLoopMediaPlayer != null) {
            humLoopMediaPlayer.setVolume(humVolume);
        }
    }

    public float getHumVolume() {
        return this.humVolume;
    }
}
