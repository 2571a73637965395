/*
 * Stand-in for Google Mobile Ads' AdMob mediation adapter (play-services-ads, which no registry here
 * serves): the app only names its class as the key of a request's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
