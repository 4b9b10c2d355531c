/*
 * Holds the app's settings: endpoint URLs, ad provider choice and keys, ad intervals, store and
 * policy links, messages and feature flags. Every field is public and mutable, and the constructor
 * registers each new instance as the static currentConfig, so the most recently built Config is
 * the one shared through that field. It is Serializable, but currentConfig, being static, is not
 * part of its serialized state.
 */
package com.calnevia.jtv.model;

import java.io.Serializable;

public class Config implements Serializable {

    /**
     * The constructor overwrites this on every call, so it is null until the first Config is built
     * and afterwards points at the newest one.
     */
    public static Config currentConfig;
    public String appName;
    public String endpoint_url;
    public String endpoint_second_url;
    public boolean showAds;
    public String telMainRouter;
    /**
     * Boxed, unlike showAds, so it can hold null; callers unboxing it must check first.
     */
    public Boolean isSafeNewLogs;
    public AdType adType;
    public String appodealAppKey;
    public String ironsourceAppKey;
    public String admobBannerAdUnit;
    public String admobInterstitialAdUnit;
    public int interstitialTimeInterval;
    public String appStoreReviewLink;
    public String appStoreLink;
    public String privacyPolicyLink;
    public String termsConditionsLink;
    public String otherAppsLink;
    public boolean showAgree;
    public String supportEmail;
    public String vpMessage;
    public String alterMessage;
    public int interval;
    public boolean showRefreshControl;

    public boolean initAppdeal;
    public boolean initIron;
    public boolean initAdmob;

    /**
     * Takes all 26 settings positionally, with long runs of same-typed String and boolean
     * parameters, so swapped arguments still compile.
     */
    public Config(String appName, String endpoint_url, String endpoint_second_url, Boolean showAds, String telMainRouter,
                  Boolean isSafeNewLogs, AdType adType, String appodealAppKey, String ironsourceAppKey,
                  String admobBannerAdUnit, String admobInterstitialAdUnit, int interstitialTimeInterval,
                  String appStoreReviewLink, String appStoreLink, String privacyPolicyLink, String termsConditionsLink,
                  String otherAppsLink, boolean showAgree, String supportEmail, String vpMessage, String alterMessage,
                  int interval, boolean showRefreshControl,boolean initAppdeal,boolean initIron,boolean initAdmob) {

        this.appName = appName;
        this.endpoint_url = endpoint_url;
        this.endpoint_second_url = endpoint_second_url;
        // showAds arrives as a Boolean but the field is primitive, so passing null throws
        // NullPointerException during unboxing.
        this.showAds = showAds;
        this.telMainRouter = telMainRouter;
        this.isSafeNewLogs = isSafeNewLogs;
        this.adType = adType;
        this.appodealAppKey = appodealAppKey;
        this.ironsourceAppKey = ironsourceAppKey;
        this.admobBannerAdUnit = admobBannerAdUnit;
        this.admobInterstitialAdUnit = admobInterstitialAdUnit;
        this.interstitialTimeInterval = interstitialTimeInterval;
        this.appStoreReviewLink = appStoreReviewLink;
        this.appStoreLink = appStoreLink;
        this.privacyPolicyLink = privacyPolicyLink;
        this.termsConditionsLink = termsConditionsLink;
        this.otherAppsLink = otherAppsLink;
        this.showAgree = showAgree;
        this.supportEmail = supportEmail;
        this.vpMessage = vpMessage;
        this.alterMessage = alterMessage;
        this.interval = interval;
        this.showRefreshControl = showRefreshControl;

        this.initAppdeal = initAppdeal;
        this.initIron = initIron;
        this.initAdmob = initAdmob;

        // Published last, after every field is assigned, so code on the same thread reading
        // currentConfig sees a fully initialised object.
        currentConfig = this;
    }
}
