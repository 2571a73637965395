/*
 * Represents one saved recording: a display name, a file path, and a looping player that exists
 * from startAudio until stopAudio, whether playing or paused.
 */
package com.example.babysleepingsound.sound;

import android.content.Context;

public class RecordAudioModel {

    public String name;
    public String fileName;
    public LoopMediaPlayer loopMediaPlayer;

    /**
     * Any earlier player is destroyed first, so each entry has at most one. An exception while
     * creating or starting leaves the entry with no player.
     */
    public void startAudio(Context context) {
        stopAudio();
        try {
            loopMediaPlayer = LoopMediaPlayer.create(context, fileName);
            loopMediaPlayer.setVolume(MyMultiPlayerSingleton.getInstance().getHumVolume());
            loopMediaPlayer.start();
        } catch (Exception e) {
            stopAudio();
        }
    }

    public void updateVolume() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.setVolume(MyMultiPlayerSingleton.getInstance().getHumVolume());
        }
    }

    public void stopAudio() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.destroy();
            loopMediaPlayer = null;
        }
    }

    public void pause() {
        if (loopMediaPlayer != null) {
            loopMediaPlayer.pause();
        }
    }

    /**
     * Builds a fresh player instead of calling start, so the recording resumes from its beginning.
     */
    public void resume(Context context) {
        if (loopMediaPlayer != null && !loopMediaPlayer.isPlaying()) {
            startAudio(context);
        }
    }

    public boolean isPlaying() {
        return loopMediaPlayer != null && loopMediaPlayer.isPlaying();
    }
}
