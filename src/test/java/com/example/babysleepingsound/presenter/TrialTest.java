/*
 * Tests the free trials stored through MySharedPreferencesManager. A menu dialog offers a 7-day
 * trial. Starting it stores the expiry date as day-month-year, seven days ahead, and unlocks the
 * feature; a second start is refused. When the expiry day arrives, the stored value becomes "x"
 * and the feature stays locked for good. A missing date counts as zero days left.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;
import com.example.babysleepingsound.utils.MySharedPreferencesManager;
import com.example.babysleepingsound.utils.TrialFeatureManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrialTest extends AppTestBase {
    static String daysFromNow(int days) {
        // Builds a date in the stored format, with two-digit day and month, so it can be compared
        // with the saved value.
        Calendar date = new GregorianCalendar();
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }

    static SharedPreferences trials() {
        // The same preferences the trial manager reads, so tests can seed or check trial values
        // directly.
        return MySharedPreferencesManager.create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trialsStartOnceFromTheMenuAndUnlockTheirFeature() {
        MainActivity activity = start();
        click(activity, R.id.menu_recordAudio);
        assertEquals("Start 7-day free trial", ((TextView) inDialog(R.id.button_startTrial)).getText().toString());
        // Cancelling the offer must store nothing.
        click(inDialog(R.id.button_cancel));
        assertEquals("", trials().getString(TrialFeatureManager.unlockRecordDataName, ""));

        click(activity, R.id.menu_recordAudio);
        click(inDialog(R.id.button_startTrial));
        assertEquals(daysFromNow(7), trials().getString(TrialFeatureManager.unlockRecordDataName, ""));
        // Right after a 7-day start, the label reads 6 days left.
        assertEquals("6 days left", ((TextView) activity.findViewById(R.id.textView_freeTrialRecord)).getText().toString());
        // A trial that has already started cannot be started again.
        assertFalse(TrialFeatureManager.startFreeTrial(activity, TrialFeatureManager.unlockRecordDataName));
        click(activity, R.id.menu_recordAudio);
        // Once unlocked, the record menu opens the popup panel instead of the trial offer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_setHum).getVisibility());

        click(activity, R.id.menu_unlockSound);
        click(inDialog(R.id.button_startTrial));
        // The sound trial swaps N9 to the normal background, and it then plays.
        assertEquals(R.drawable.custom_sound_button, StartTest.backgroundRes(activity.findViewById(R.id.btn_soundN9)));
        click(activity, R.id.btn_soundN9);
        assertTrue(MyMultiPlayerSingleton.getInstance().haveSound("n9"));
    }

    @Test
    public void trialEndsAsItsLastDayBeginsAndThenStaysLocked() {
        // An expiry date of today counts as ended: on launch the value is replaced with "x".
        trials().edit().putString(TrialFeatureManager.unlockSoundDataName, daysFromNow(0)).commit();
        MainActivity activity = start();

        assertEquals("x", trials().getString(TrialFeatureManager.unlockSoundDataName, ""));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_freeTrialUnlockSound).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_lockFeatureUnlockSound).getVisibility());
        // The ended trial cannot restart, and the menu offers the purchase dialog instead.
        assertFalse(TrialFeatureManager.startFreeTrial(activity, TrialFeatureManager.unlockSoundDataName));
        click(activity, R.id.menu_unlockSound);
        assertNotNull(inDialog(R.id.textView_removeAdsLifetime));
        assertEquals(R.drawable.custom_sound_button_lock, StartTest.backgroundRes(activity.findViewById(R.id.btn_soundN9)));
    }

    @Test
    public void expiryDateParsesDayMonthYear() {
        // The month constant is zero-based, so "03" must come back as MARCH.
        Calendar date = TrialFeatureManager.getCalendarByString("17-03-2024");
        assertEquals(2024, date.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(17, date.get(Calendar.DAY_OF_MONTH));
        // A key with no stored date reports zero days.
        assertEquals(0, TrialFeatureManager.getTrialExpire(RuntimeEnvironment.getApplication(), "never started"));
    }
}
