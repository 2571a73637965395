/*
 * Covers choosing the main background. A picked image goes through the chooser, is shown at full
 * size, saved to preferences as a smaller Base64 copy, tints the header and mix panel from its
 * colour, and comes back after a restart. Preset gradients apply without an unlock, while picking
 * needs an unlocked feature and a network. Native graphics and the decoding shadow below make
 * image sizes and pixel colours real, so the scaling and tint checks have genuine data to work on.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.babysleepingsound.R;
import com.example.babysleepingsound.utils.BackgroundManager;
import com.example.babysleepingsound.utils.TrialFeatureManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackgroundTest.RealImageDecoding.class)
public class BackgroundTest extends AppTestBase {
    /** Robolectric answers MediaStore's getBitmap with a blank 100x100 image: decode the picked file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealImageDecoding {
        /**
         * Forwards to the framework's own getBitmap through the reflector, so the file written by
         * pickImage is read back with its real size and colour.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    static Bitmap shownImage(MainActivity activity) {
        // A picked image sits in the ImageView's drawable, while presets are set as its
        // background, as the preset test reads it.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView_mainBg)).getDrawable()).getBitmap();
    }

    static int headerTint(MainActivity activity) {
        return activity.findViewById(R.id.layout_header).getBackgroundTintList().getDefaultColor();
    }

    /** Picks an image of one colour through the chooser, as the gallery would hand it back. */
    static void pickImage(MainActivity activity, int color, int width, int height) throws Exception {
        // The menu opens the change-background dialog; its pick button starts the chooser when the
        // feature is unlocked.
        click(activity, R.id.menu_changeBg);
        click(inDialog(R.id.btn_pickImage));
        ShadowActivity.IntentForResult chooser;
        // Started activities before the chooser, such as permission requests, are skipped until
        // the chooser shows up.
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        // The chooser must wrap a GET_CONTENT for any image type and offer a gallery PICK as its
        // first initial intent.
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Intent gallery = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // A solid-colour PNG of the asked size, written to a temp file, stands in for the
        // gallery's answer as a file Uri.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser's own request code is handed back so the activity matches the result to its
        // pick request.
        activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void pickedImageIsScaledSavedTintedAndKeptAfterRestart() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.menu_changeBg);
        // Starting the trial from the dialog unlocks picking for this test.
        click(inDialog(R.id.button_startTrial));
        pickImage(activity, Color.rgb(220, 30, 40), 1600, 1200);

        // The shown image keeps the picked width of 1600, while the saved copy is smaller.
        assertEquals(1600, shownImage(activity).getWidth());
        int tint = headerTint(activity);
        // A mostly red picture (220, 30, 40) must give a header tint that is strong in red and
        // weak in green, and the mix panel shares it.
        assertTrue(Color.red(tint) > 150 && Color.green(tint) < 80);
        assertEquals(tint, activity.findViewById(R.id.layout_mixVolume).getBackgroundTintList().getDefaultColor());
        String[] saved = new String[1];
        // The saved string is polled because it may not be written when the pick returns; the
        // one-slot array lets the lambda hand it out.
        waitUntil(() -> !(saved[0] = activity.getSharedPreferences("userData", Context.MODE_PRIVATE)
                .getString("bgImage", "")).isEmpty());
        Bitmap stored = BackgroundManager.decodeBase64(saved[0]);
        // The stored copy is 800 by 600, half of 1600 by 1200 on each side, so the aspect ratio is
        // kept.
        assertEquals(800, stored.getWidth());
        assertEquals(600, stored.getHeight());

        // A second launch must restore the stored copy and its tint from preferences, not the
        // full-size original.
        MainActivity restarted = start();
        waitUntil(() -> shownImage(restarted) != null);
        assertEquals(800, shownImage(restarted).getWidth());
        assertEquals(tint, headerTint(restarted));

        pickImage(restarted, Color.GRAY, 300, 500);
        // A plain grey picture yields a black header tint.
        assertEquals(Color.BLACK, headerTint(restarted));
    }

    @Test
    public void presetsAreFreeButPickingNeedsNetworkAndAnUnlock() {
        MainActivity activity = start();
        // Storing "x" under the trial key marks the change-background trial as used, as an expired
        // trial leaves it, so the lock icon shows.
        activity.getSharedPreferences(activity.getString(R.string.share_reference_name), Context.MODE_PRIVATE)
                .edit().putString(TrialFeatureManager.changeBackgroundDataName, "x").commit();
        click(activity, R.id.menu_changeBg);
        assertEquals(View.VISIBLE, inDialog(R.id.imageView_lockFeature).getVisibility());
        // Preset bg3 maps to the second gradient, its own header colour and the saved background
        // id, with no unlock needed.
        click(inDialog(R.id.bg3));
        assertEquals(R.drawable.custom_bg_gradiant2,
                shadowOf(activity.findViewById(R.id.imageView_mainBg).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor("#835287"), headerTint(activity));
        assertEquals(R.drawable.custom_bg_gradiant2, BackgroundManager.getBackgroundId(activity));

        click(activity, R.id.menu_changeBg);
        click(inDialog(R.id.btn_pickImage));
        // While locked, the pick button opens the purchase dialog instead of the chooser.
        assertNotNull(inDialog(R.id.textView_removeAdsMonth));

        // With no active network, calling the handler directly must only toast and start no
        // chooser.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.btnChangeBg();
        assertEquals("Please connect internet.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity, Intent.ACTION_CHOOSER));
    }
}
