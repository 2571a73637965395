/*
 * Each test gets a clean app under Robolectric. Media players report a 1000 ms length, the player
 * singleton is cleared, ads stay on and the interstitial clock is reset. start() builds
 * MainActivity through its full lifecycle and records its controller so @After can tear it down.
 * It then pumps the main looper until billing is ready and the background is drawn. The static
 * helpers click views, idle the looper, poll a condition, read views from the latest dialog and
 * drain started intents, so subclasses can drive the screen as a user would.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;
import com.example.babysleepingsound.utils.AdMobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the phone would and resets the app's own statics between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Filled by start() in launch order, so a test that restarts the app holds several open
     * activities; all of them are closed only after the test ends.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        // MediaInfo takes a duration and a preparation delay: every data source claims 1000 ms and
        // prepares at once, so prepare calls in the app succeed without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Nulling the singleton makes getInstance build a fresh one, so sounds, hum and timer
        // state from an earlier test cannot carry over.
        setStatic(MyMultiPlayerSingleton.class, "instance", null);
        AdMobManager.setShowAd(true);
        // No interstitial unless a test asks for one: the last one "just showed".
        setStatic(AdMobManager.class, "lastTimePopup", System.currentTimeMillis());
    }

    @After
    public void closeActivities() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Pausing, stopping and destroying each activity lets the app stop its own work before
            // the next test resets the statics.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reflection writes a static field even when it is private; passing null as the target only
     * works for static fields.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the app and waits until the saved background is shown and billing is ready. */
    MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        MainActivity activity = controller.get();
        // Both flags must hold together; waitUntil fails the test if they do not within its
        // polling budget.
        waitUntil(() -> activity.readyToPurchase
                && activity.findViewById(R.id.imageView_mainBg).getBackground() != null);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 500 times, idling the main looper before each check and sleeping 10 ms between
     * checks, so roughly five seconds of wall time plus the idle work. This lets work posted from
     * other threads land on the main looper before the condition is read again.
     */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    static View click(View view) {
        // Idling right after the click runs whatever the click handler posted, so the caller's
        // asserts see its effects.
        view.performClick();
        idle();
        return view;
    }

    static View click(MainActivity activity, int id) {
        return click(activity.findViewById(id));
    }

    /** The next activity the app started with this action, past the permission requests. */
    static Intent nextStarted(MainActivity activity, String action) {
        // Each call consumes one started intent, so non-matching ones such as permission requests
        // are dropped for good; null means the queue ran out without a match.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    static View inDialog(int id) {
        // Reads from the most recently shown dialog, so a dialog must have been opened before this
        // is called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }
}
