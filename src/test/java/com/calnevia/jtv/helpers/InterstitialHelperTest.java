/*
 * Drives InterstitialHelper with ad SDK classes that never have an ad, and counts how often the
 * helper tells its listener the ad is closed. Each test picks an ad type through SettingsServices,
 * then loads and shows. JUnit builds a new test instance for every test, so closed and the
 * activity start fresh each time, while the helper and the settings it reads are shared.
 */
package com.calnevia.jtv.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calnevia.jtv.listeners.InterstitialHelperListener;
import com.calnevia.jtv.model.AdType;
import com.facebook.ads.AdError;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The helper and the ad stand-ins are singletons, so these run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InterstitialHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final InterstitialHelper helper = InterstitialHelper.getInstance();
    private int closed = 0;
    private final InterstitialHelperListener listener = () -> closed++;

    @Test
    public void a_adsOffAndTheIntervalTellClosed() {
        SettingsServices.setShowAds(false);
        helper.showAd(activity, listener);
        // With ads switched off, showAd tells the listener at once without any ad network.
        assertEquals(1, closed);

        SettingsServices.setShowAds(true);
        // With an interval of 60, both shows still end in a close callback. The interval is reset
        // to 0 at the end so the later tests are not affected by it.
        SettingsServices.setInterstitialTimeInterval(60);
        helper.showAd(activity, listener);
        helper.showAd(activity, listener);
        // One close from the ads-off show plus one from each of the two shows gives 3.
        assertEquals(3, closed);
        SettingsServices.setInterstitialTimeInterval(0);
    }

    @Test
    public void b_facebooksSecondLoadErrorLoadsAppodeal() {
        SettingsServices.setAdType(AdType.FACEBOOK.ordinal(), activity);
        helper.loadAd(activity);
        helper.onError(null, new AdError(1001, "No fill"));
        helper.onError(null, new AdError(1001, "No fill"));
        // Appodeal is set up now, so its failed show tells the caller
        SettingsServices.setAdType(AdType.APPODEAL.ordinal(), activity);
        helper.showAd(activity, listener);
        // Appodeal's show reports a failed show, which the helper passes on as a single close.
        assertEquals(1, closed);
    }

    @Test
    public void c_everyAdTypeTellsClosedWhenNoAdIsReady() {
        for (AdType adType : AdType.values()) {
            SettingsServices.setAdType(adType.ordinal(), activity);
            helper.loadAd(activity);
            helper.showAd(activity, listener);
            // Each ad type adds exactly one close, so after the type with ordinal k the count is k
            // + 1.
            assertEquals(adType.ordinal() + 1, closed);
        }
    }
}
