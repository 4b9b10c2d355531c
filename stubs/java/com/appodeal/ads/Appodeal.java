/*
 * Stand-in for the Appodeal SDK, which no registry serves here. Ads are not rebuilt: it never has an
 * ad, so a show reports a failed show to the registered callbacks.
 */
package com.appodeal.ads;

import android.app.Activity;

import com.explorestack.consent.Consent;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, Consent consent) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShowFailed();
        return false;
    }
}
