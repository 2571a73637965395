/*
 * Drives the sound mixer on the main screen through MyMultiPlayerSingleton. Sound buttons play one
 * looping nature sound at a time, keyed by short names such as "n1". A stopped sound fades out
 * before both players of its loop are released. A humming voice plays alongside, and the switch
 * button pauses and resumes all of it. Seek bars, the mute button, the hardware volume keys and
 * the mix panel set the player's volumes.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.LoopMediaPlayer;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

public class PlaybackTest extends AppTestBase {
    static MyMultiPlayerSingleton player() {
        // AppTestBase clears the singleton before each test, so this returns the instance the
        // current test's activity created.
        return MyMultiPlayerSingleton.getInstance();
    }

    @Test
    public void soundButtonPlaysLoopsStopsAndIsReplaced() {
        MainActivity activity = start();
        ImageButton n1 = (ImageButton) click(activity, R.id.btn_soundN1);

        assertTrue(player().getLoopMediaPlayer("n1").isPlaying());
        assertTrue(n1.isActivated());
        // The now-playing image shows the very same Drawable object as the pressed button.
        assertSame(n1.getDrawable(), ((ImageView) activity.findViewById(R.id.imageView_natureSound)).getDrawable());
        assertEquals(View.VISIBLE, activity.btnSwitchPlay.getVisibility());

        // Picking a second sound replaces the first: n1 is removed from the player and its button
        // is no longer activated.
        click(activity, R.id.btn_soundT2);
        assertFalse(player().haveSound("n1"));
        assertFalse(n1.isActivated());
        assertTrue(player().getLoopMediaPlayer("t2").isPlaying());

        // Clicking the playing button again stops it; with no sounds left the switch button is
        // hidden.
        click(activity, R.id.btn_soundT2);
        assertEquals(0, player().getCount());
        assertEquals(View.GONE, activity.btnSwitchPlay.getVisibility());

        // A view tagged with a key that has no sound adds nothing to the player.
        View unknown = new View(activity);
        unknown.setTag("zz");
        activity.btnSoundItemClick(unknown);
        assertEquals(0, player().getCount());
    }

    static MediaPlayer field(LoopMediaPlayer loop, String name) throws Exception {
        // Reads a private MediaPlayer field of the loop by name; the cast assumes the field holds
        // a MediaPlayer.
        Field field = LoopMediaPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(loop);
    }

    @Test
    public void aStoppedSoundFadesOutAndReleasesBothPlayers() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.btn_soundN1);
        LoopMediaPlayer loop = player().getLoopMediaPlayer("n1");
        // The second click on n1 stops it, starting the fade.
        click(activity, R.id.btn_soundN1);
        MediaPlayer current = field(loop, "mCurrentPlayer");
        MediaPlayer next = field(loop, "mNextPlayer");
        // Just after the stop the current player is still live, because the fade has not finished.
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(current).getState());
        // The next player is released after the current one, at the end of the two-second fade.
        waitUntil(() -> shadowOf(next).getState() == ShadowMediaPlayer.State.END);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(current).getState());
    }

    @Test
    public void hummingVoicePlaysBesideTheSoundAndTogglesOff() {
        MainActivity activity = start();
        click(activity, R.id.btn_soundN1);
        View hum1 = click(activity, R.id.button_hum1);
        View indicator = activity.findViewById(R.id.view_showSpeechSelect);

        // Hum button 1 selects "s1" and runs beside n1 rather than replacing it; the button
        // animates and the indicator takes its colour.
        assertEquals("s1", player().getHumSound());
        assertTrue(player().haveSound("n1"));
        assertNotNull(hum1.getAnimation());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(activity.getColor(R.color.colorPastelPurple), indicator.getBackgroundTintList().getDefaultColor());

        // Choosing hum 6 moves the selection: the first button's animation is cleared and the
        // indicator turns blue.
        click(activity, R.id.button_hum6);
        assertEquals("s6", player().getHumSound());
        assertNull(hum1.getAnimation());
        assertEquals(activity.getColor(R.color.colorPastelBlue), indicator.getBackgroundTintList().getDefaultColor());

        // Clicking the active hum again clears it to an empty name and hides the indicator.
        click(activity, R.id.button_hum6);
        assertEquals("", player().getHumSound());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void switchButtonPausesAndResumesEverything() {
        MainActivity activity = start();
        click(activity, R.id.btn_soundN1);
        click(activity, R.id.button_hum2);

        // An activated switch button means paused: the player and the n1 loop stop, and a second
        // click resumes them.
        click(activity, R.id.btn_switchPlay);
        assertTrue(activity.btnSwitchPlay.isActivated());
        assertFalse(player().isPlaying());
        assertFalse(player().getLoopMediaPlayer("n1").isPlaying());

        click(activity, R.id.btn_switchPlay);
        assertFalse(activity.btnSwitchPlay.isActivated());
        assertTrue(player().getLoopMediaPlayer("n1").isPlaying());
    }

    @Test
    public void volumeBarsMuteButtonKeysAndMixPanel() {
        MainActivity activity = start();
        SeekBar mood = activity.findViewById(R.id.seekBar_volumeMood);
        SeekBar voice = activity.findViewById(R.id.seekBar_volumeVoice);
        // Progress 50 gives a volume of 0.5, so the bar's progress is read as a share of 100.
        mood.setProgress(50);
        assertEquals(0.5f, player().getMoodVolume(), 0.001);
        voice.setProgress(0);
        assertEquals(0f, player().getHumVolume(), 0.001);
        // A voice bar at zero is shown activated, and moving it back up clears that.
        assertTrue(voice.isActivated());
        voice.setProgress(100);
        assertFalse(voice.isActivated());

        View mute = activity.findViewById(R.id.btn_humVolume);
        // The mute button sets the hum volume to 0 and tags itself "0"; a second click brings it
        // back to 1.
        click(mute);
        assertEquals(0f, player().getHumVolume(), 0.001);
        assertEquals("0", mute.getTag());
        click(mute);
        assertEquals(1f, player().getHumVolume(), 0.001);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar system = activity.findViewById(R.id.seekBar);
        // With the system bar at 3, a volume-up key press (down and up both consumed) raises the
        // music stream to 4.
        system.setProgress(3);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A system bar at zero is shown activated.
        system.setProgress(0);
        assertTrue(system.isActivated());

        View mixPanel = activity.findViewById(R.id.layout_mixVolume);
        // The mix button toggles the volume panel between shown and gone.
        click(activity, R.id.btn_mixVolume);
        assertEquals(View.VISIBLE, mixPanel.getVisibility());
        click(activity, R.id.btn_mixVolume);
        assertEquals(View.GONE, mixPanel.getVisibility());
    }
}
