/*
 * Plays one sound on an endless, gapless loop by chaining two MediaPlayer instances. The current
 * player is handed the next one through setNextMediaPlayer. On each completion the finished player
 * is released, the queued one becomes current, and a fresh next player is built from the same
 * resource id or path. One volume field is copied into every new player, pushed to both players by
 * setVolume, and lowered by the fade-out timer. After destroy sets fadingOut, volume calls are
 * ignored and completion tears both players down instead of looping.
 */
package com.example.babysleepingsound.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LoopMediaPlayer {
    public static final String TAG = "LoopMediaPlayer";

    private MediaPlayer mCurrentPlayer;
    private MediaPlayer mNextPlayer;

    private Context mContext = null;
    private int mResId = 0;
    /**
     * Used only for the log. It starts at 1 because the first pass is already under way when the
     * object is built.
     */
    private int mCounter = 1;
    private String path = "";

    /**
     * An empty path selects the raw resource id; otherwise the path is parsed as a Uri, and a
     * failed load is printed and gives null. Each new player takes the current volume, so a queued
     * next player matches the level set so far.
     */
    private MediaPlayer getMediaPlayerSource() {
        MediaPlayer mp = null;
        if (path.equals("")) {
            mp = MediaPlayer.create(mContext, mResId);
            mp.setVolume(volume, volume);
        } else {
            try {
                mp = MediaPlayer.create(mContext, Uri.parse(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mp != null) {
            mp.setVolume(volume, volume);
        }
        return mp;
    }

    /**
     * Fires when the current player finishes. Unless a fade is running, playback has already
     * passed to mNextPlayer by then.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // During a fade the chain is cut and both players are stopped and released, so the
            // queued player cannot begin another pass.
            if (fadingOut) {
                mediaPlayer.setNextMediaPlayer(null);
                mediaPlayer.stop();
                mediaPlayer.release();
                if (mNextPlayer != null) {
                    mNextPlayer.stop();
                    mNextPlayer.release();
                }
            } else {
                mediaPlayer.release();
                mCurrentPlayer = mNextPlayer;
                // This must run after mCurrentPlayer is reassigned, so the new next player is
                // chained to the one now playing. With no next player the loop ends here.
                if (mCurrentPlayer != null) createNextMediaPlayer();
                Log.d(TAG, String.format("Loop #%d", ++mCounter));
            }
        }
    };

    /**
     * Set only by destroy and never cleared, so a destroyed instance stays in fade-out mode.
     */
    boolean fadingOut = false;

    /**
     * A type of 0 takes the mood volume from the shared singleton; any other value takes the hum
     * volume.
     */
    private LoopMediaPlayer(Context context, int resId, int type) {
        mContext = context;
        mResId = resId;
        if (type == 0) {
            volume = MyMultiPlayerSingleton.getInstance().getMoodVolume();
        } else {
            volume = MyMultiPlayerSingleton.getInstance().getHumVolume();
        }
        mCurrentPlayer = getMediaPlayerSource();
        mCurrentPlayer.setOnPreparedListener(mediaPlayer -> mCurrentPlayer.start());
        createNextMediaPlayer();
    }

    /**
     * All players of this loop share this value, and the fade-out timer changes it from its own
     * thread.
     */
    float volume = 1;

    /**
     * A file-path source always starts at the hum volume.
     */
    public LoopMediaPlayer(Context context, String path) {
        mContext = context;
        this.path = path;
        volume = MyMultiPlayerSingleton.getInstance().getHumVolume();
        mCurrentPlayer = getMediaPlayerSource();
        mCurrentPlayer.setOnPreparedListener(mediaPlayer -> mCurrentPlayer.start());
        createNextMediaPlayer();
    }

    public static LoopMediaPlayer create(Context context, int resId, int type) {
        return new LoopMediaPlayer(context, resId, type);
    }

    public static LoopMediaPlayer create(Context context, String path) {
        return new LoopMediaPlayer(context, path);
    }

    private void createNextMediaPlayer() {
        mNextPlayer = getMediaPlayerSource();
        mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
        mCurrentPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void pause() {
        if (mCurrentPlayer != null && isPlaying()) {
            mCurrentPlayer.pause();
        }
    }

    public void start() {
        try {
            if (mCurrentPlayer != null) {
                mCurrentPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades out over about two seconds rather than stopping at once. Completion and volume calls
     * honour fadingOut from this point on.
     */
    public void destroy() {
        fadingOut = true;
        startFadeOut();
    }

    public void setVolume(float v) {
        // Returning here keeps a caller's new level from undoing the ramp down.
        if (fadingOut) return;
        volume = v;
        if (mCurrentPlayer != null) mCurrentPlayer.setVolume(volume, volume);
        if (mNextPlayer != null) mNextPlayer.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        try {
            // A null or released player throws here, and either case is reported as not playing.
            return mCurrentPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lowers the volume by 0.125 every 250 ms. From 1.0 that takes 8 steps, about 2 seconds,
     * before the player is stopped and released along with the queued next one. An exception,
     * for example on a released player, also cancels the timer.
     */
    public void startFadeOut() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    volume -= 0.125;
                    mCurrentPlayer.setVolume(volume, volume);
                    // Starting from 0.5, the fourth tick reaches 0 and the players are torn down.
                    if (volume <= 0) {
                        mCurrentPlayer.stop();
                        mCurrentPlayer.release();
                        if (mNextPlayer != null) mNextPlayer.release();
                        timer.cancel();
                        timer.purge();
                    }
                } catch (Exception e) {
                    timer.cancel();
                    timer.purge();
                }
            }
        }, 250, 250);
    }
}
