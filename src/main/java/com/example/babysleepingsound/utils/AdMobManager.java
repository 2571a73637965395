/*
 * Loads AdMob ads only while one static flag is on, and limits interstitials to one per ten
 * minutes. The flag is set through setShowAd and is read by all three load and show methods.
 * lastTimePopup is static, so the ten-minute gap is shared by every interstitial passed in, not
 * tracked per ad.
 */
package com.example.babysleepingsound.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobManager {

    private static boolean showAd = true;
    /**
     * Minimum gap between interstitials in milliseconds: 1000*60*10 = 600000.
     */
    private static int timeRatePopup = 1000*60*10; //10 minute
    /**
     * Starting at zero lets the first loaded interstitial show at once, because the current time
     * minus 0 is far above the gap.
     */
    private static long lastTimePopup = 0;
    public static void loadBanner(Context context, AdView adView){
        if(showAd) {
            Bundle extras = new Bundle();
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(request);
        } else {
            // With ads switched off the banner view is removed from layout rather than left as an
            // empty slot.
            adView.setVisibility(View.GONE);
        }
    }
    public static void loadInterstitial(InterstitialAd interstitialAd){
        if (showAd){
            Bundle extras = new Bundle();
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            interstitialAd.loadAd(request);
        }
    }

    /**
     * @return Ad is popup or not
     */
    public static boolean showInterstitial(InterstitialAd interstitialAd){
        if(interstitialAd == null) return false;
        // Example: an ad shown at t=0 blocks a call at t=300000, and a call at t=600001 shows if
        // the ad has loaded; the timestamp moves only when an ad is actually shown.
        if(showAd && System.currentTimeMillis()-lastTimePopup > timeRatePopup && interstitialAd.isLoaded()) {
            lastTimePopup = System.currentTimeMillis();
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    public static void setShowAd(boolean isShowAd){
        showAd = isShowAd;
    }
    public static boolean isShowAd(){
        return showAd;
    }
}
