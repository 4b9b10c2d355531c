/*
 * Shows and preloads full-screen interstitial ads through Appodeal, ironSource or Facebook
 * Audience Network, picking the network from SettingsServices.getAdType(). One shared instance is
 * the listener for all three SDKs, and showAd/loadAd store the latest activity and caller
 * listener, which later SDK callbacks reuse for reloads and for the close signal. Each network
 * keeps an attempt counter. After two failures, Facebook hands off to Appodeal, Appodeal to
 * ironSource, and ironSource back to Appodeal. The caller's onAdClosed fires when no ad is shown
 * (ads disabled, interval not elapsed, ad not ready, show failed) and when an ad closes, so a
 * caller can continue in every case.
 */
package com.calnevia.jtv.helpers;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.calnevia.jtv.listeners.InterstitialHelperListener;
import com.calnevia.jtv.model.AdType;

/**
 * Implements the callback interfaces of all three SDKs so that a single object receives every
 * load, show and close event.
 */
public class InterstitialHelper implements InterstitialCallbacks, InterstitialListener, InterstitialAdListener {

    /**
     * Eagerly created singleton, so the counters, timestamp, activity and listener are shared by
     * every screen that shows ads.
     */
    private static final InterstitialHelper interstitialHelper = new InterstitialHelper();
    String TAG = "InterstitialHelper";

    private InterstitialHelper() {
    }

    private InterstitialHelperListener interstitialHelperListener;
    /**
     * Whichever activity was passed last. Callbacks use it for reloads, so it can belong to a
     * screen other than the one that first requested the ad.
     */
    private Activity activity;

    public static InterstitialHelper getInstance() {
        return interstitialHelper;
    }

    /**
     * The single path to the caller's "continue" signal. Without a listener it only logs, so
     * nothing waits on it.
     */
    private void interstitialADClosed() {
        if (interstitialHelperListener != null) {
            interstitialHelperListener.onAdClosed();
        } else {
            Log.i(TAG, "interstitialADClosed is null");
        }
    }

    /**
     * Failure counters per network. Reaching 2 makes that network hand off to another one, and a
     * successful load or display resets the counter to 0.
     */
    private int fbInterstitialAtempts = 0;
    private int appodealInterstitialAtempts = 0;
    private int ironsourceInterstitialAtempts = 0;
    /**
     * Time of the last accepted showAd. The value 0 means none yet, so the first call is never
     * throttled.
     */
    private long lastUpdatedMills = 0;

    public void showAd(Activity activity, InterstitialHelperListener interstitialHelperListener) {
        this.interstitialHelperListener = interstitialHelperListener;
        this.activity = activity;

        // Null values are stored anyway and only logged. Later paths check the activity themselves
        // where needed.
        if (activity == null) {
            Log.i(TAG, "showAd Activity is NULL");
        }
        if (interstitialHelperListener == null) {
            Log.i(TAG, "showAd interstitialHelperListener is NULL");
        }

        int intervalSeconds = SettingsServices.getInterstitialTimeInterval();

        // With ads disabled the caller is released immediately instead of waiting for an ad event.
        if (!SettingsServices.showAds()) {
            interstitialADClosed();
            return;
        }

        // Skip the ad if the last one was shown less than the configured interval (in seconds) ago
        if (((lastUpdatedMills + (intervalSeconds * 1000)) > System.currentTimeMillis()) && lastUpdatedMills != 0) {
            interstitialADClosed();
            return;
        }

        // Set before any network is tried, so a failed or unready show still starts the interval.
        // For example, with 30 s and a show at 100000 ms, a call at 120000 is skipped because
        // 130000 > 120000.
        lastUpdatedMills = System.currentTimeMillis();

        Log.i(TAG, "showAd");

        AdType adType = SettingsServices.getAdType();

        // Unknown types fall back to Appodeal, both here and in loadAd.
        switch (adType) {
            case APPODEAL:
                showAppodealInterstitalAd(activity);
                Log.i(TAG, "Showing Appdeal");
                break;
            case IRONSRC:
                showISInterstitialAD(activity);
                break;
            case FACEBOOK:
                showFBAds();
                break;
            default:
                showAppodealInterstitalAd(activity);
                break;
        }
    }

    /**
     * Preloads for the configured network without touching the throttle timestamp. It only
     * replaces the stored activity, not the listener.
     */
    public void loadAd(Activity activity) {
        Log.i(TAG, "loadAd");

        this.activity = activity;
        AdType adType = SettingsServices.getAdType();

        switch (adType) {
            case APPODEAL:
                loadAppodealInterstitialAd(activity);
                Log.i(TAG, "Loading Appdeal");
                break;
            case IRONSRC:
                loadISInterstitialAD();
                break;
            case FACEBOOK:
                loadFBAds(activity);
                break;
            default:
                loadAppodealInterstitialAd(activity);
                break;
        }
    }

    /****************************************** FB ******************************************/
    private InterstitialAd fbInterstitialAd;

    private void showFBAds() {
        // After two failed Facebook loads, showing is delegated to Appodeal.
        if (fbInterstitialAtempts >= 2) {
            showAppodealInterstitalAd(activity);
            return;
        }

        // Check if interstitialAd has been loaded successfully
        if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded() || fbInterstitialAd.isAdInvalidated()) {
            // Releases the caller at once and starts a fresh load, so a later showAd can succeed.
            interstitialADClosed();
            loadFBAds(activity);
            return;
        }
        // Show the ad
        fbInterstitialAd.show();
    }

    /**
     * Does nothing without an activity or when a valid ad is already loaded. Otherwise it creates
     * a new InterstitialAd for each load, with this object as its listener.
     */
    private void loadFBAds(Activity activity) {
        if (activity == null) {
            return;
        }
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
            // Ad is already loaded do nothing
            Log.i(TAG, "loadFBAds: No need to load again.");
            return;
        }
        //  set this to crash when you are ready to integrate..!
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        Log.e(TAG, "Interstitial ad loadFBAds.");

        fbInterstitialAd = new InterstitialAd(activity, AdsService.getFBInterstitialKey());

        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build());
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e(TAG, "Interstitial ad displayed.");
        // A successful display clears the failure count.
        fbInterstitialAtempts = 0;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.e(TAG, "Interstitial ad dismissed.");

        // Notifies the caller, then preloads the next ad for the following showAd.
        interstitialADClosed();
        loadFBAds(activity);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage() + " fbInterstitialAtempts: " + fbInterstitialAtempts);
        Log.e(TAG, "Interstitial ad failed to load:  fbInterstitialAtempts: " + fbInterstitialAtempts);

        // With the counter starting at 0, the first failure retries Facebook. The second failure
        // resets the Appodeal counter and loads Appodeal instead.
        fbInterstitialAtempts++;

        // Without an activity no retry or fallback happens.
        if (activity != null) {
            if (fbInterstitialAtempts < 2) {
                loadFBAds(activity);
            } else {
                appodealInterstitialAtempts = 0;
                loadAppodealInterstitialAd(activity);
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.d(TAG, "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.d(TAG, "Interstitial ad impression logged!");
    }

/****************************************** Appodeal ******************************************/
    private void initializeAppodealInterstitalAd(Activity activity) {
        // Once Appodeal has failed twice, loading moves to ironSource.
        if (appodealInterstitialAtempts >= 2) {
            loadISInterstitialAD();
            return;
        }

        if (activity != null) {
            // Callbacks are registered before initialize so that load events reach this object.
            // Consent is passed when the consent manager has one, otherwise false.
            Appodeal.setInterstitialCallbacks(this);
            Consent consent = ConsentManager.getInstance(activity).getConsent();
            if (consent != null) {
                Appodeal.initialize(activity, AdsService.getAppodealAppKey(), Appodeal.INTERSTITIAL, consent);
            } else {
                Appodeal.initialize(activity, AdsService.getAppodealAppKey(), Appodeal.INTERSTITIAL, false);
            }
        }
    }


    private void showAppodealInterstitalAd(Activity activity) {
        this.activity = activity;
        Log.i(TAG, "appodealInterstitialAtempts: " + appodealInterstitialAtempts);
        // Once Appodeal has failed twice, showing is forwarded to ironSource.
        if (appodealInterstitialAtempts >= 2) {
            showISInterstitialAD(activity);
            return;
        }

        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    private void loadAppodealInterstitialAd(Activity activity) {
        this.activity = activity;
        initializeAppodealInterstitalAd(activity);
    }

    //    Callbacks
    @Override
    public void onInterstitialLoaded(boolean b) {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialLoaded");
        // A successful load clears the failure count.
        appodealInterstitialAtempts = 0;
    }

    @Override
    public void onInterstitialFailedToLoad() {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialFailedToLoad");
        initializeAppodealInterstitalAd(activity);
        // The counter rises on each failure. When it reaches 2, initializeAppodealInterstitalAd
        // redirects further loads to ironSource.
        appodealInterstitialAtempts++;
        if (appodealInterstitialAtempts > 2) {

            return;
        }
        initializeAppodealInterstitalAd(activity);
    }

    @Override
    public void onInterstitialShown() {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialShown");
        appodealInterstitialAtempts = 0;
    }

    @Override
    public void onInterstitialShowFailed() {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialShowFailed");
        // The caller is released before the retry logic, since no ad will appear for this request.
        interstitialADClosed();

        initializeAppodealInterstitalAd(activity);
        appodealInterstitialAtempts++;
        if (appodealInterstitialAtempts >= 2) {
            loadISInterstitialAD();
            return;
        }
        initializeAppodealInterstitalAd(activity);
    }

    @Override
    public void onInterstitialClicked() {

    }

    @Override
    public void onInterstitialClosed() {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialClosed");
        // Releases the caller and initializes again to preload the next ad.
        interstitialADClosed();
        initializeAppodealInterstitalAd(activity);
    }

    @Override
    public void onInterstitialExpired() {
        Log.i(TAG, "showAppodealInterstitalAd : " + "onInterstitialExpired");
        initializeAppodealInterstitalAd(activity);
    }

    /****************************************** IronSource ******************************************/
    private void showISInterstitialAD(Activity activity) {
        Log.i(TAG, "showISInterstitialAD");

        // Registered on every call so ironSource events come here. After two ironSource failures,
        // showing goes to Appodeal.
        IronSource.setInterstitialListener(this);
        if (ironsourceInterstitialAtempts >= 2) {
            showAppodealInterstitalAd(activity);
            return;
        }
        if (IronSource.isInterstitialReady()) {
            Log.i(TAG, "showISInterstitialAD IronSource.showInterstitial");
            IronSource.showInterstitial();
        } else {
            Log.i(TAG, "showISInterstitialAD NOT READY");

            // Not ready: the caller continues without an ad while a load is started for next time.
            interstitialADClosed();
            loadISInterstitialAD();
        }
    }

    private void loadISInterstitialAD() {
        IronSource.setInterstitialListener(this);
        Log.i(TAG, "loadISInterstitialAD: " + ironsourceInterstitialAtempts);

        // Calls init and load only when no ad is ready. Init runs again on each such load.
        if (!IronSource.isInterstitialReady()) {
            Log.i(TAG, "loadISInterstitialAD loading ad");

            // IronSource
            IronSource.init(activity, AdsService.getISAppKey(),
                    IronSource.AD_UNIT.INTERSTITIAL);
            //Initiate Interstitial ad
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void onInterstitialAdReady() {
        // A ready ad clears the failure count.
        ironsourceInterstitialAtempts = 0;
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        // The first load failure retries ironSource. The second resets the Appodeal counter and
        // switches loading to Appodeal.
        ironsourceInterstitialAtempts++;
        if (ironsourceInterstitialAtempts >= 2) {
            appodealInterstitialAtempts = 0;
            loadAppodealInterstitialAd(activity);
            return;
        }

        loadISInterstitialAD();
    }

    @Override
    public void onInterstitialAdOpened() {
        Log.i(TAG, "onInterstitialAdOpened");
    }

    @Override
    public void onInterstitialAdClosed() {
        Log.i(TAG, "onInterstitialAdClosed");
        // Clears failures, releases the caller and preloads the next ironSource ad.
        ironsourceInterstitialAtempts = 0;
        interstitialADClosed();
        loadISInterstitialAD();

    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.i(TAG, "onInterstitialAdShowSucceeded");
        ironsourceInterstitialAtempts = 0;
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        Log.i(TAG, "onInterstitialAdShowFailed");
        // Each show failure reloads ironSource. The switch to Appodeal happens only once the
        // counter exceeds 2, which is the third consecutive failure.
        ironsourceInterstitialAtempts++;

        if (ironsourceInterstitialAtempts > 2) {
            appodealInterstitialAtempts = 0;
            loadAppodealInterstitialAd(activity);
            return;
        }
        loadISInterstitialAD();
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.i(TAG, "onInterstitialAdClicked");
    }
}
