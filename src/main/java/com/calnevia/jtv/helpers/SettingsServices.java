/*
 * Persists app settings in the default SharedPreferences and exposes them as static getters and
 * setters, each of which returns a built-in default when its key has never been written. The
 * preference handle is opened once in the static initializer, so every accessor depends on the
 * application context already being available when the class loads. Several setters are one-way:
 * once the stored value is true, or the country is one of a fixed set, later calls cannot change
 * it back. Ad settings are linked to initAds, which starts the Appodeal, IronSource and Audience
 * Network SDKs according to the stored per-network flags.
 */
package com.calnevia.jtv.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.explorestack.consent.Consent;
import com.explorestack.consent.ConsentManager;
import com.facebook.ads.AudienceNetworkAds;
import com.ironsource.mediationsdk.IronSource;
import com.calnevia.jtv.MainActivity;
import com.calnevia.jtv.MyApplication;
import com.calnevia.jtv.model.AdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsServices {
    /**
     * Shared by every accessor below; it is assigned only in the static block near the end of the
     * class.
     */
    private static SharedPreferences prefs;
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_CODE = "countryCode";
    private static final String KEY_FA_SUPPORT_ONLY = "faSupportOnly";
    private static final String KEY_WELCOME_ENABLED = "welcomeEnabled";
    private static final String KEY_WELCOME_TITLE = "welcomeTitle";
    private static final String KEY_WELCOME_TEXT = "welcomeText";
    private static final String KEY_WELCOME_BUTTON = "welcomeButton";
    private static final String KEY_WELCOME_CANCEL_BUTTON = "welcomeCancelButton";
    private static final String KEY_WELCOME_BUTTON_LINK = "welcomeButtonLink";
    private static final String CATAGORY_AGENT = "agent";
    public static final String KEY_GL_ROUTER = "glRouter";
    public static final String KEY_GL_KEYS_ROUTER = "glKeysRouter";
    public static final String KEY_GL_API_KEY = "glAPIKey";
    public static final String KEY_GL_API_PASS = "glAPIPass";
    private static final String KEY_LAST_CONFIG_UPDATED = "lastConfigUpdated";
    private static final String KEY_LAST_GEO_UPDATED = "lastGeoUpdated";
    private static final String KEY_SHOW_ADS = "keyShowAds";
    private static final String KEY_TELE_USER_SERVER = "KEY_TELE_USER_SERVER";
    private static final String KEY_IS_GEO_CONFIG_SUCCESS = "isGeoConfigSuccess";
    private static final String KEY_IS_FIRST_INSTALL = "isFirstInstall";
    private static final String KEY_AD_TYPE = "keyAdType";
    public static final String KEY_TELE_ROUTER = "teleRouter";
    private static final String KEY_Main_ROUTER = "mainRouter";
    private static final String KEY_OTHER_ROUTER = "otherRouter";
    private static final String KEY_Main_IR_ROUTER = "mainIrRouter";
    private static final String KEY_IR_ROUTER = "irRouter";
    private static final String KEY_TAMASHA_ENABLED = "tamashaEnabled";
    private static final String KEY_SHOW_Ir_CURRENT = "showIrCurrent";
    private static final String KEY_PIP_ENABLED = "isPIPEnabled";
    private static final String KEY_SHOW_Irs = "showIrChannels";
    private static final String KEY_GLOBAL_AD_INDEX = "globalAdIndex";
    private static final String KEY_HOME_AD_INDEX = "homeAdIndex";
    private static final String KEY_US_AD_INDEX = "usAdIndex";
    private static final String KEY_TAB_INDEX = "tabIndex";
    private static final String KEY_AD_Interstitial_Interval = "KEY_AD_Interstitial_Interval";
    private static final String KEY_PRIVACY_URL = "KEY_PRIVACY_URL";
    private static final String KEY_IS_SAFE = "KEY_IS_SAFE";
    private static final String KEY_GET_GL_KEYS = "getGLKeys";
    private static final String KEY_INIT_FB_ADS = "KEY_INIT_FB_ADS";
    private static final String KEY_INIT_APPODEAL_ADS = "KEY_INIT_APPODEAL_ADS";
    private static final String KEY_INIT_IS_ADS = "KEY_INIT_IS_ADS";
    public static boolean PRODUCTION_MODE = true;

    /**
     * Rebuilds the list that setFavorites wrote, where each element is followed by the ",,"
     * separator.
     */
    public static ArrayList<String> getFavorites() {
        ArrayList<String> list = new ArrayList<>();
        String arrayString = prefs.getString(KEY_FAVORITES, "");
        // A missing key or the bare separator yields an empty list. Otherwise String.split drops
        // trailing empty pieces, so "a,,b,," becomes [a, b].
        if (arrayString.equals("") || arrayString.equals(",,")) return list;
        else return new ArrayList<String>(Arrays.asList(arrayString.split(",,")));
    }

    /**
     * Writes each element followed by ",,", so an empty list stores "". An element that itself
     * contains ",," would come back as several entries.
     */
    public static void setFavorites(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i)).append(",,");
        }
        // commit() writes synchronously on the calling thread; its boolean result is ignored here
        // and in the other setters.
        prefs.edit().putString(KEY_FAVORITES, builder.toString()).commit();
    }

    /**
     * Returns true only when the package exists and is enabled; a package that is not found gives
     * false rather than an exception.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Diagnostic only: logs how many input methods are enabled, how many subtypes each one has,
     * and the locale of each keyboard-mode subtype.
     */
    public static void printInputLanguages(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> ims = imm.getEnabledInputMethodList();
        Log.i("Availablexsx", "Available input method locale: " + ims.size());
        for (InputMethodInfo method : ims) {
            // The true argument also counts implicitly enabled subtypes, not just those the user
            // picked.
            List<InputMethodSubtype> submethods = imm.getEnabledInputMethodSubtypeList(method, true);
            Log.i("Availablexsx", "Available input method locale: " + submethods.size());
            for (InputMethodSubtype submethod : submethods) {
                if (submethod.getMode().equals("keyboard"))
                    Log.i("Availablexsx", "Available input method locale: " + submethod.getLocale());
            }
        }
    }

    public static void initAds(Context context) {
        // Returns without effect for any other context, including the application context, because
        // the SDK calls below need the main activity.
        if (!(context instanceof MainActivity)) return;
        Activity activity = (MainActivity) context;
        // These permission-check switches run before the showAds gate, so they take effect even
        // when ads are turned off.
        Appodeal.disableLocationPermissionCheck();
        Appodeal.disableWriteExternalStoragePermissionCheck();

        // Each network below is then started independently, based on its own stored flag; those
        // flags default to true.
        if (!showAds()) return;
        if (initAppodealAds()) {
            ConsentManager consentManager = ConsentManager.getInstance(context);
            Consent consent = consentManager.getConsent();
            // The consent held by ConsentManager for this context is passed to Appodeal at
            // initialization.
            Appodeal.initialize(activity, AdsService.getAppodealAppKey(), 11, consent);
        }
        if (initISAds()) {
            IronSource.init(activity, AdsService.getISAppKey(), IronSource.AD_UNIT.BANNER);
            IronSource.init(activity, AdsService.getISAppKey(), IronSource.AD_UNIT.BANNER);
        }
        if (initFBAds()) {
            // Any exception from Audience Network startup is swallowed, so the method still
            // returns normally.
            try {
                AudienceNetworkAds.initialize(context);
            } catch (Exception e) {
                // failure to start Audience Network is ignored
            }
        }
    }

    /**
     * Defaults to enabled when the key is absent.
     */
    public static boolean isPIPEnabled() {
        return prefs.getBoolean(KEY_PIP_ENABLED, true);
    }

    public static void setPIPEnabled(boolean isEnabled) {
        Log.i("setPIPEnabled", "enabled: " + isEnabled);
        prefs.edit().putBoolean(KEY_PIP_ENABLED, isEnabled).commit();
    }

    public static boolean isIrShowingEnabled() {
        return prefs.getBoolean(KEY_SHOW_Irs, false);
    }

    public static void setIrShowingEnabled(boolean isEnabled) {
        // One-way switch: once stored as true, later calls return early, so the value can never be
        // reset to false through this setter.
        if (isIrShowingEnabled()) return;
        prefs.edit().putBoolean(KEY_SHOW_Irs, isEnabled).commit();
    }

    public static void setTeleUserServer(String URL) {
        // Null or empty input is ignored, leaving the previous value or the default in place; the
        // other URL setters with this guard behave the same way.
        if (URL == null || URL.isEmpty()) return;
        prefs.edit().putString(KEY_TELE_USER_SERVER, URL).commit();
    }

    public static String getTeleUserServer() {
        return prefs.getString(KEY_TELE_USER_SERVER, "https://apiXXX.telewebion.com/v2");
    }

    public static String getTeleRouter() {
        return prefs.getString(KEY_TELE_ROUTER, "https://router.televebion.net/v2/route");
    }

    public static void setTeleRouter(String URL) {
        if (URL == null || URL.isEmpty()) return;
        prefs.edit().putString(KEY_TELE_ROUTER, URL).commit();
    }

    public static String getMainRouter() {
        return prefs.getString(KEY_Main_ROUTER, Consts.MAIN_ROUTER_URL);
    }

    public static void setMainRouter(String URL) {
        // An empty string is ignored here, but unlike the setters that guard against null, this
        // check does not handle a null argument.
        if (URL.isEmpty()) return;
        prefs.edit().putString(KEY_Main_ROUTER, URL).commit();
    }

    public static String getOtherRouter() {
        return prefs.getString(KEY_OTHER_ROUTER, Consts.OTHERS_ROUTER_URL);
    }

    public static void setOtherRouter(String URL) {
        if (URL.isEmpty()) return;
        prefs.edit().putString(KEY_OTHER_ROUTER, URL).commit();
    }

    /**
     * Stores a timestamp in milliseconds; the getter returns 0 when none has been stored yet.
     */
    public static void setLastGeoUpdated(long timeInMilliseconds) {
        prefs.edit().putLong(KEY_LAST_GEO_UPDATED, timeInMilliseconds).commit();
    }

    public static long getLastGeoUpdated() {
        return prefs.getLong(KEY_LAST_GEO_UPDATED, 0);
    }

    public static void setLastConfigUpdated(long timeInMilliseconds) {
        prefs.edit().putLong(KEY_LAST_CONFIG_UPDATED, timeInMilliseconds).commit();
    }

    public static long getLastConfigUpdated() {
        return prefs.getLong(KEY_LAST_CONFIG_UPDATED, 0);
    }

    public static void setShowIrCurrent(boolean enabled) {
        prefs.edit().putBoolean(KEY_SHOW_Ir_CURRENT, enabled).commit();
    }

    public static Boolean showIrCurrent() {
        return prefs.getBoolean(KEY_SHOW_Ir_CURRENT, false);
    }

    /**
     * Falls back to "US" when no country code has been stored.
     */
    public static String getCode() {
        return prefs.getString(KEY_CODE, "US");
    }

    public static void setCode(String code) {
        // The currently stored code decides the outcome, not the argument. If it is IR, DE, TR or
        // AE, "IR" is written regardless of the input. For example, a stored "DE" followed by
        // setCode("US") leaves "IR".
        if (getCode().equals("IR") || getCode().equals("DE") || getCode().equals("TR") || getCode().equals("AE"))
            prefs.edit().putString(KEY_CODE, "IR").commit();
        else prefs.edit().putString(KEY_CODE, code).commit();
    }

    /**
     * Stores the id unchecked, including null or empty strings; the getter's default is "".
     */
    public static void set3rdCatagoryAgent(String id) {
        prefs.edit().putString(CATAGORY_AGENT, id).commit();
    }

    public static String get3rdCatagoryAgent() {
        return prefs.getString(CATAGORY_AGENT, "");
    }

    public static void setGlRouter(String url) {
        if (url == null || url.isEmpty()) return;
        prefs.edit().putString(KEY_GL_ROUTER, url).commit();
    }

    public static String getGlRouter() {
        return prefs.getString(KEY_GL_ROUTER, "https://www.glchin.com/authMobile.aspx");
    }

    public static void setGlKeysRouter(String url) {
        if (url == null || url.isEmpty()) return;
        prefs.edit().putString(KEY_GL_KEYS_ROUTER, url).commit();
    }

    public static void setGlAPIKey(String key) {
        if (key == null || key.isEmpty()) return;
        prefs.edit().putString(KEY_GL_API_KEY, key).commit();
    }

    public static void setGlAPIPassword(String password) {
        if (password == null || password.isEmpty()) return;
        prefs.edit().putString(KEY_GL_API_PASS, password).commit();
    }

    public static String getGlKeysRouter() {
        return prefs.getString(KEY_GL_KEYS_ROUTER, "https://www.glchin.com/getparams.aspx");
    }

    /**
     * These defaults are returned until setGlAPIKey or setGlAPIPassword store non-empty values.
     */
    public static String getGlAPIKey() {
        return prefs.getString(KEY_GL_API_KEY, "YOUR_GL_API_KEY");
    }

    public static String getGlAPIPassword() {
        return prefs.getString(KEY_GL_API_PASS, "YOUR_GL_API_PASSWORD");
    }

    public static void setWelcomeText(String text) {
        prefs.edit().putString(KEY_WELCOME_TEXT, text).commit();
    }

    public static String getWelcomeText() {
        return prefs.getString(KEY_WELCOME_TEXT, "No Text");
    }

    public static void setWelcomeTitle(String title) {
        prefs.edit().putString(KEY_WELCOME_TITLE, title).commit();
    }

    public static String getWelcomeTitle() {
        return prefs.getString(KEY_WELCOME_TITLE, "No Title");
    }

    public static void setWelcomeButton(String label) {
        prefs.edit().putString(KEY_WELCOME_BUTTON, label).commit();
    }

    public static String getWelcomeButton() {
        return prefs.getString(KEY_WELCOME_BUTTON, "OK!");
    }

    public static void setWelcomeCancelButton(String label) {
        prefs.edit().putString(KEY_WELCOME_CANCEL_BUTTON, label).commit();
    }

    /**
     * An empty string is returned when no cancel label has been stored; the same applies to the
     * welcome button link.
     */
    public static String getWelcomeCancelButton() {
        return prefs.getString(KEY_WELCOME_CANCEL_BUTTON, "");
    }

    public static void setWelcomeButtonLink(String url) {
        prefs.edit().putString(KEY_WELCOME_BUTTON_LINK, url).commit();
    }

    public static String getWelcomeButtonLink() {
        return prefs.getString(KEY_WELCOME_BUTTON_LINK, "");
    }

    public static boolean isFaSupportOnly() {
        return prefs.getBoolean(KEY_FA_SUPPORT_ONLY, false);
    }

    public static void setFaSupportOnly(Boolean enabled) {
        prefs.edit().putBoolean(KEY_FA_SUPPORT_ONLY, enabled).commit();
    }

    public static boolean isGeoConfigSuccess() {
        return prefs.getBoolean(KEY_IS_GEO_CONFIG_SUCCESS, false);
    }

    public static void setGeoConfigSuccess(Boolean enabled) {
        // Also one-way: after true is stored, further calls, including calls with false, are
        // ignored.
        if (isGeoConfigSuccess()) return;
        prefs.edit().putBoolean(KEY_IS_GEO_CONFIG_SUCCESS, enabled).commit();
    }

    public static void setWelcomeEnabled(Boolean enabled) {
        prefs.edit().putBoolean(KEY_WELCOME_ENABLED, enabled).commit();
    }

    public static Boolean isWelcomeEnabled() {
        return prefs.getBoolean(KEY_WELCOME_ENABLED, false);
    }

    public static void setTabIndex(int value) {
        prefs.edit().putInt(KEY_TAB_INDEX, value).commit();
    }

    public static int getTabIndex() {
        return prefs.getInt(KEY_TAB_INDEX, 0);
    }

    public static void setGlobalAdIndex(int value) {
        prefs.edit().putInt(KEY_GLOBAL_AD_INDEX, value).commit();
    }

    public static int getGlobalAdIndex() {
        return prefs.getInt(KEY_GLOBAL_AD_INDEX, 0);
    }

    public static void setHomeAdIndex(int value) {
        prefs.edit().putInt(KEY_HOME_AD_INDEX, value).commit();
    }

    public static int getHomeAdIndex() {
        return prefs.getInt(KEY_HOME_AD_INDEX, 0);
    }

    public static void setUSAdIndex(int value) {
        prefs.edit().putInt(KEY_US_AD_INDEX, value).commit();
    }

    public static int getUSAdIndex() {
        return prefs.getInt(KEY_US_AD_INDEX, 0);
    }

    /**
     * Uses a literal key instead of one of the constants above; the count defaults to 0.
     */
    public static Long getLaunchCount() {
        return prefs.getLong("app_launch_count", 0);
    }

    public static void setLaunchCount(Long value) {
        prefs.edit().putLong("app_launch_count", value).commit();
    }

    public static void setIsFirstInstalled(Boolean isFirstInstall) {
        prefs.edit().putBoolean(KEY_IS_FIRST_INSTALL, isFirstInstall).commit();
    }

    /**
     * Defaults to true until something explicitly stores false.
     */
    public static Boolean getIsFirstInstalled() {
        return prefs.getBoolean(KEY_IS_FIRST_INSTALL, true);
    }

    /**
     * Reads the package's install and update times and treats them as a first install only when
     * the two are equal, meaning the app has not been updated since installing. If the package
     * lookup fails, the method returns true.
     */
    public static boolean isFirstInstall(Activity activity) {
        boolean res = true;
        try {
            res = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime ==
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // treated as a first install
        }
        return res;
    }

    public static void setPrivacyURL(String url) {
        prefs.edit().putString(KEY_PRIVACY_URL, url).commit();
    }

    public static String getPrivacyURL() {
        return prefs.getString(KEY_PRIVACY_URL, "");
    }

    public static void setAdType(int adTypeIndex, Context context) {
        // Indexes of 3 or more are dropped without being stored; negative values are not rejected.
        if (adTypeIndex >= 3) return;
        // Ads are only restarted when the index actually changes. Storing the same value again
        // just rewrites it.
        if (adTypeIndex != getAdTypeInt()) {
            prefs.edit().putInt(KEY_AD_TYPE, adTypeIndex).commit();
            initAds(context);
        } else prefs.edit().putInt(KEY_AD_TYPE, adTypeIndex).commit();
    }

    public static int getAdTypeInt() {
        // The ad type index defaults to 1 when none has been stored.
        return prefs.getInt(KEY_AD_TYPE, 1);
    }

    public static AdType getAdType() {
        int adTypeIndex =  prefs.getInt(KEY_AD_TYPE, 1);
        // An out-of-range stored index falls back to the first AdType constant instead of
        // throwing.
        if(AdType.values().length > adTypeIndex) {
            return AdType.values()[adTypeIndex];
        } else return AdType.values()[0];
    }

    public static void setShowAds(boolean value) {
        prefs.edit().putBoolean(KEY_SHOW_ADS, value).commit();
    }

    public static boolean showAds() {
        // The compile-time Consts.SHOW_ADS overrides the stored preference. When it is false, this
        // method returns false whatever the stored value, and initAds skips every network.
        return Consts.SHOW_ADS ? prefs.getBoolean(KEY_SHOW_ADS, true) : false;
    }

    public static void setInterstitialTimeInterval(int minute) {
        prefs.edit().putInt(KEY_AD_Interstitial_Interval, minute).commit();
    }

    public static int getInterstitialTimeInterval() {
        return prefs.getInt(KEY_AD_Interstitial_Interval, 0);
    }

    /**
     * initAds is triggered only by a false-to-true switch, after the new value is stored. Setting
     * false or repeating true just stores the value. The Appodeal and IS setters below follow the
     * same pattern.
     */
    public static void setInitFBAds(boolean value, Context context) {
        // The comparison reads the old value before the write. On a fresh install the key is
        // absent, so initFBAds() is already true, and setInitFBAds(true) stores true without
        // calling initAds.
        boolean switchedOn = !initFBAds() && value;
        prefs.edit().putBoolean(KEY_INIT_FB_ADS, value).commit();
        if(switchedOn) {
            initAds(context);
        }
    }

    public static boolean initFBAds() {
        return prefs.getBoolean(KEY_INIT_FB_ADS, true);
    }

    public static void setInitAppodealAds(boolean value, Context context) {
        boolean switchedOn = !initAppodealAds() && value;
        prefs.edit().putBoolean(KEY_INIT_APPODEAL_ADS, value).commit();
        if(switchedOn) {
            initAds(context);
        }
    }

    public static boolean initAppodealAds() {
        return prefs.getBoolean(KEY_INIT_APPODEAL_ADS, true);
    }

    public static void setInitISAds(boolean value, Context context) {
        boolean switchedOn = !initISAds() && value;
        prefs.edit().putBoolean(KEY_INIT_IS_ADS, value).commit();
        if(switchedOn) {
            initAds(context);
        }
    }

    public static boolean initISAds() {
        return prefs.getBoolean(KEY_INIT_IS_ADS, true);
    }

    public static boolean isTamashaEnabled() {
        return prefs.getBoolean(KEY_TAMASHA_ENABLED, true);
    }

    public static void setTamashaEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_TAMASHA_ENABLED, value).commit();
    }

    public static void setSafeNewLogs(boolean value) {
        // If either the stored value or the Tamasha flag is already true, true is written and the
        // argument is ignored. Because isTamashaEnabled defaults to true, a fresh install stores
        // true even for setSafeNewLogs(false).
        if (isSafeNewLogs() || isTamashaEnabled()) {
            prefs.edit().putBoolean(KEY_IS_SAFE, true).commit();
        }
        else prefs.edit().putBoolean(KEY_IS_SAFE, value).commit();
    }

    public static boolean isSafeNewLogs() {
        return prefs.getBoolean(KEY_IS_SAFE, false);
    }

    public static void printAllSettings() {
        // Logging only happens when Consts.SHOW_TEST_ADS is set. The getters it calls only read
        // preferences and never change them.
        if(!Consts.SHOW_TEST_ADS) return;
        Log.i("printAllSettings", "isTamashaEnabled: " + isTamashaEnabled());
        Log.i("printAllSettings", "getMainRouter: " + getMainRouter());
        Log.i("printAllSettings", "isSafeNewLogs: " + isSafeNewLogs());
        Log.i("printAllSettings", "getAdType Int: " + getAdTypeInt());
        Log.i("printAllSettings", "showAds: " + showAds());
        Log.i("printAllSettings", "getInterstitialTimeInterval: " + getInterstitialTimeInterval());
    }

    static {
        // Runs when the class first loads, so MyApplication.getAppContext() must already return a
        // non-null context before any accessor is used.
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    /**
     * Always returns the constant 0, and isTestAds below always returns false; neither reads
     * preferences.
     */
    public static int getAdNetworkCode() {
        return 0;
    }

    public static boolean isTestAds() {
        return false;
    }
}
