/*
 * Tests the sleep timer kept in MyMultiPlayerSingleton. Presets come from the timer panel and
 * custom times from an hour and minute picker. The count-down is shown as minutes:seconds, or with
 * hours when it is an hour or more. At zero every sound and recording is paused. The tag "0" turns
 * the timer off, a tag that is not a number changes nothing, and a destroyed screen no longer
 * counts down.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;
import com.example.babysleepingsound.sound.RecordAudioModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class SleepTimerTest extends AppTestBase {
    static String counter(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView_timeCounting)).getText().toString();
    }

    static void clickPreset(MainActivity activity, String tag) {
        // Opens the timer panel and clicks the preset button whose tag matches.
        click(activity, R.id.btn_setTime);
        click(activity.findViewById(R.id.dialog_setTimer).findViewWithTag(tag));
    }

    @Test
    public void presetCountsDownAndPausesEverythingAtZero() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.btn_soundN1);
        RecordAudioModel clip = new RecordAudioModel();
        clip.fileName = File.createTempFile("clip", ".3gp").getPath();
        // A recording added and started here checks that the timer pauses recordings too, not only
        // the sounds.
        activity.recordAudioModels.add(clip);
        clip.startAudio(activity);
        clickPreset(activity, "15");
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_setTimer).getVisibility());
        // Seeing 15:00 and then 14:59 shows the count starts at the preset and ticks once a
        // second.
        waitUntil(() -> counter(activity).equals("15:00"));
        waitUntil(() -> counter(activity).equals("14:59"));
        assertEquals(View.VISIBLE, activity.textViewTimeCounting.getVisibility());
        // While the timer runs the timer button shrinks to 0.6 scale.
        assertEquals(0.6f, activity.btnSetTime.getScaleX(), 0.001);

        // Setting one second left makes the timer end at the next tick; hasCounting then drops and
        // everything is paused.
        MyMultiPlayerSingleton.getInstance().timeCounting = 1;
        waitUntil(() -> !MyMultiPlayerSingleton.getInstance().hasCounting);
        assertFalse(MyMultiPlayerSingleton.getInstance().getLoopMediaPlayer("n1").isPlaying());
        assertFalse(clip.isPlaying());
        assertTrue(activity.btnSwitchPlay.isActivated());
        waitUntil(() -> activity.textViewTimeCounting.getVisibility() == View.GONE);
    }

    @Test
    public void customTimeShowsHoursAndOffOrBadTagRules() {
        MainActivity activity = start();
        click(activity, R.id.btn_setTime);
        click(activity, R.id.btn_timerCustom);
        ((NumberPicker) inDialog(R.id.numberPicker_hr)).setValue(1);
        ((NumberPicker) inDialog(R.id.numberPicker_min)).setValue(30);
        click(inDialog(R.id.button_startTimer));
        // One hour and thirty minutes is 3600 + 1800 = 5400 seconds, shown as 01:30:00.
        assertEquals(5400, MyMultiPlayerSingleton.getInstance().timeCounting);
        waitUntil(() -> counter(activity).equals("01:30:00"));

        View notANumber = new View(activity);
        notANumber.setTag("soon");
        // A tag that is not a number leaves the running timer alone; the 5390 floor allows for a
        // few ticks.
        activity.btnTimeItemClick(notANumber);
        assertTrue(MyMultiPlayerSingleton.getInstance().hasCounting);
        assertTrue(MyMultiPlayerSingleton.getInstance().timeCounting > 5390);

        // The "0" preset turns the timer off, hides the count and brings the button back to full
        // size.
        clickPreset(activity, "0");
        assertEquals(0, MyMultiPlayerSingleton.getInstance().timeCounting);
        waitUntil(() -> activity.textViewTimeCounting.getVisibility() == View.GONE);
        assertEquals(1f, activity.btnSetTime.getScaleX(), 0.001);
    }

    @Test
    public void aClosedScreenNoLongerCounts() throws Exception {
        // One activity is created and destroyed before the live one starts. At 1000 seconds and
        // about 2.5 s of waiting, one ticking screen removes at most three; a destroyed screen
        // still ticking would take the count below 997.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        start();
        MyMultiPlayerSingleton.getInstance().timeCounting = 1000;
        Thread.sleep(2500);
        idle();
        assertTrue(MyMultiPlayerSingleton.getInstance().timeCounting >= 997);
    }
}
