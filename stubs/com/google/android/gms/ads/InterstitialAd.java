/*
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, which no registry here serves):
 * there is no ad server. loadAd marks a placeholder ad loaded; show() opens it and, since the
 * placeholder is dismissed at once, closes it again, after which it is no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // Calls back at once, unlike the real SDK, which loads asynchronously.
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
