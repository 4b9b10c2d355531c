/*
 * Hands out fixed key strings for the ad SDKs through static getters; nothing is stored or read
 * from settings.
 */
package com.calnevia.jtv.helpers;

/**
 * The ad networks' keys.
 */
public class AdsService {

    public static String getAppodealAppKey() {
        return "YOUR_APPODEAL_APP_KEY";
    }

    public static String getISAppKey() {
        return "YOUR_IRONSOURCE_APP_KEY";
    }

    public static String getFBInterstitialKey() {
        return "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    }
}
