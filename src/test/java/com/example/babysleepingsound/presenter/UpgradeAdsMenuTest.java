/*
 * Robolectric tests that start MainActivity and check how it handles a locked sound, a bought or
 * owned remove-ads product, the interstitial ad timing and the more menu. bindStoreOwning builds a
 * fake billing service from a dynamic proxy and registers its binder with the shadow application,
 * so the app's billing bind reaches it. The test that uses it calls it before start(), so the app
 * sees the owned subscription at launch. Other tests use reflection to fire a purchase through the
 * billing processor's handler or to reset AdMobManager's static ad time.
 */
package com.example.babysleepingsound.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.example.babysleepingsound.R;
import com.example.babysleepingsound.sound.MyMultiPlayerSingleton;
import com.example.babysleepingsound.utils.AdMobManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

public class UpgradeAdsMenuTest extends AppTestBase {
    /** The store's billing service as this test's own call: it reports one owned subscription. */
    static void bindStoreOwning(String subscription) {
        Binder binder = new Binder();
        // Every IInAppBillingService call lands in this one handler, which picks its answer by
        // method name and return type.
        IInterface service = (IInterface) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    // asBinder must give back the same binder that the proxy is attached to below,
                    // so the two point at each other.
                    if (method.getName().equals("asBinder")) return binder;
                    // Int-returning calls such as isBillingSupported get 0, the billing API's OK
                    // response code.
                    if (method.getReturnType() == int.class) return 0;
                    Bundle answer = new Bundle();
                    // args[2] is getPurchases' type argument, so only the subscription query lists
                    // the product and an in-app query gets an empty bundle.
                    if (method.getName().equals("getPurchases") && "subs".equals(args[2])) {
                        // The purchase record is JSON holding only productId, such as
                        // {"productId":"X"} for subscription X.
                        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(
                                Collections.singletonList("{\"productId\":\"" + subscription + "\"}")));
                    }
                    return answer;
                });
        // With the interface attached, queryLocalInterface returns the proxy, so the client's
        // Stub.asInterface uses it directly with no parcel traffic.
        binder.attachInterface(service, IInAppBillingService.class.getName());
        // Robolectric answers bindService for an intent with this action and package by connecting
        // this binder under the given component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), binder);
    }

    @Test
    public void lockedSoundOpensUpgradeAndTheStoreAnswersUnpaid() {
        MainActivity activity = start();
        click(activity, R.id.btn_soundN9);
        // With no billing service bound in this test, the upgrade dialog's monthly price label
        // stays empty.
        assertEquals("", ((TextView) inDialog(R.id.textView_removeAdsMonth)).getText().toString());
        click(inDialog(R.id.button_buyLifetime));
        click(inDialog(R.id.button_buyMonth));
        // Tapping both buy buttons leaves nothing owned, pro mode off and n9 never added to the
        // player.
        assertTrue(activity.billingProcessor.listOwnedProducts().isEmpty());
        assertFalse(activity.isProMode());
        assertFalse(MyMultiPlayerSingleton.getInstance().haveSound("n9"));
    }

    @Test
    public void ownedRemoveAdsMakesTheAppPro() {
        // Bound before start() so the app finds the yearly remove-ads subscription as it launches.
        bindStoreOwning(RuntimeEnvironment.getApplication().getString(R.string.productId_remove_ads_year));
        MainActivity activity = start();

        assertTrue(activity.isProMode());
        assertFalse(AdMobManager.isShowAd());
        // Each listed ad, upgrade or free-trial view must be GONE once pro mode is on.
        for (int id : new int[]{R.id.adView, R.id.btn_upgradePro, R.id.line_btnRemoveAds, R.id.btn_unlockSound,
                R.id.textView_freeTrialChangeBg, R.id.textView_freeTrialRecord, R.id.textView_freeTrialUnlockSound}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // In pro mode the locked sound plays at once instead of opening the upgrade dialog.
        click(activity, R.id.btn_soundN9);
        assertTrue(MyMultiPlayerSingleton.getInstance().haveSound("n9"));
    }

    @Test
    public void purchaseAsksForARestart() throws Exception {
        MainActivity activity = start();
        // Reflection reaches BillingProcessor's private handler, which is the app's own, to report
        // a purchase as if the store had finished one.
        Field handler = BillingProcessor.class.getDeclaredField("eventHandler");
        handler.setAccessible(true);
        ((BillingProcessor.IBillingHandler) handler.get(activity.billingProcessor))
                .onProductPurchased(activity.getString(R.string.productId_remove_ads_month), null);
        // Lets posted work run so the restart dialog is showing before it is read.
        idle();

        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please restart your application to continue setup.", shadowOf(restart).getMessage().toString());
        // The positive button relaunches MainActivity with CLEAR_TOP set.
        click(restart.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent relaunch = nextStarted(activity, Intent.ACTION_MAIN);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The running activity still shows n9 locked; the purchase only takes effect through the
        // restart.
        assertEquals(R.drawable.custom_sound_button_lock, StartTest.backgroundRes(activity.findViewById(R.id.btn_soundN9)));
    }

    @Test
    public void interstitialTakesTheFirstTapThenNotForTenMinutes() throws Exception {
        MainActivity activity = start();
        // Starts n1 so the test can check that the ad tap leaves it playing.
        click(activity, R.id.btn_soundN1);
        // A last popup time of 0 makes the previous interstitial look long past, so the next tap
        // may show one.
        setStatic(AdMobManager.class, "lastTimePopup", 0L);

        // The first tap is spent on the interstitial: t2 is not added, n1 keeps playing and the
        // play switch stays off.
        click(activity, R.id.btn_soundT2);
        assertFalse(MyMultiPlayerSingleton.getInstance().haveSound("t2"));
        assertTrue(MyMultiPlayerSingleton.getInstance().getLoopMediaPlayer("n1").isPlaying());
        assertFalse(activity.btnSwitchPlay.isActivated());

        // A second tap within the interval is handled as a normal tap and adds t2.
        click(activity, R.id.btn_soundT2);
        assertTrue(MyMultiPlayerSingleton.getInstance().haveSound("t2"));
    }

    @Test
    public void moreMenuOpensClosesAndShowsThePrivacyPolicy() {
        MainActivity activity = start();
        View menu = activity.findViewById(R.id.dialog_menuMore);
        // The same button toggles the menu, first to VISIBLE, then back to GONE.
        click(activity, R.id.btn_moreMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(activity, R.id.btn_moreMenu);
        assertEquals(View.GONE, menu.getVisibility());

        click(activity, R.id.btn_privacyPolicy);
        // The privacy button opens the policy page with an ACTION_VIEW intent for this URL.
        assertEquals(Uri.parse("http://app-policy.example/Privacy/privacy_policy.html"),
                nextStarted(activity, Intent.ACTION_VIEW).getData());
    }
}
