/*
 * Checks the first screen after launch. It shows the saved background with its header tint, the
 * version text and the trial labels and upgrade buttons. It also shows nine locked sound buttons
 * with the lock background while N8 is open, and the ad view's placeholder text.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.example.babysleepingsound.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    static int backgroundRes(View view) {
        // Gives the resource id Robolectric recorded when the view's background was loaded;
        // TrialTest uses it too.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensMainScreenWithSavedBackgroundVersionAndLocks() {
        // The background id is saved before launch so the activity reads it while starting.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putInt("bgId", R.drawable.custom_bg_gradiant1).commit();
        MainActivity activity = start();

        // The saved gradient is shown along with its dark header tint.
        assertEquals(R.drawable.custom_bg_gradiant1, backgroundRes(activity.findViewById(R.id.imageView_mainBg)));
        assertEquals(Color.parseColor("#28133a"),
                activity.findViewById(R.id.layout_header).getBackgroundTintList().getDefaultColor());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.textView_version)).getText().toString());
        for (int id : new int[]{R.id.textView_freeTrialChangeBg, R.id.textView_freeTrialRecord,
                R.id.textView_freeTrialUnlockSound, R.id.btn_unlockSound, R.id.btn_upgradePro}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // These nine buttons must start locked, while N8 just below keeps the normal button
        // background.
        for (int id : new int[]{R.id.btn_soundN9, R.id.btn_soundH8, R.id.btn_soundH9, R.id.btn_soundH10,
                R.id.btn_soundL5, R.id.btn_soundL6, R.id.btn_soundL7, R.id.btn_soundL8, R.id.btn_soundL9}) {
            assertEquals(R.drawable.custom_sound_button_lock, backgroundRes(activity.findViewById(id)));
        }
        assertEquals(R.drawable.custom_sound_button, backgroundRes(activity.findViewById(R.id.btn_soundN8)));
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }
}
