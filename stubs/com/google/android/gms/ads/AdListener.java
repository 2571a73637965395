/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, which no registry here serves):
 * the callbacks the app overrides, told by the InterstitialAd stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
