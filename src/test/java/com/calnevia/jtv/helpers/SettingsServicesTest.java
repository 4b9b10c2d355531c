/*
 * Checks SettingsServices' static getters and setters on Robolectric's application. Several tests
 * assert default values first, so they rely on the settings starting empty in each test. Covered
 * are the favourites round trip, flags that only latch on, the country-code rule, router setters
 * that ignore empty input, ad type index mapping, the show-ads flag and the per-network init
 * switches.
 */
package com.calnevia.jtv.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnevia.jtv.MainActivity;
import com.calnevia.jtv.model.AdType;
import com.facebook.ads.AudienceNetworkAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favoritesRoundTrip() {
        assertTrue(SettingsServices.getFavorites().isEmpty());
        SettingsServices.setFavorites(new ArrayList<>(Arrays.asList("ch1", "tv3")));
        assertEquals(Arrays.asList("ch1", "tv3"), SettingsServices.getFavorites());
        SettingsServices.setFavorites(new ArrayList<>());
        assertTrue(SettingsServices.getFavorites().isEmpty());
    }

    @Test
    public void latchesOnlyGoFromFalseToTrue() {
        SettingsServices.setIrShowingEnabled(true);
        SettingsServices.setIrShowingEnabled(false);
        // Setting false after true leaves the flag true; the same holds for the geo config flag
        // below.
        assertTrue(SettingsServices.isIrShowingEnabled());
        SettingsServices.setGeoConfigSuccess(true);
        SettingsServices.setGeoConfigSuccess(false);
        assertTrue(SettingsServices.isGeoConfigSuccess());
        // while Tamasha is enabled, safe logs are stored as on
        SettingsServices.setSafeNewLogs(false);
        assertTrue(SettingsServices.isSafeNewLogs());
    }

    @Test
    public void countryCodeStaysIrOnceInTheGroup() {
        // Unset, the code reads "US"; the first change to "DE" is kept as given.
        assertEquals("US", SettingsServices.getCode());
        SettingsServices.setCode("DE");
        assertEquals("DE", SettingsServices.getCode());
        SettingsServices.setCode("FR");
        // After "DE", setting "FR" reads back as "IR", and setting "FR" again leaves it at "IR".
        assertEquals("IR", SettingsServices.getCode());
        SettingsServices.setCode("FR");
        assertEquals("IR", SettingsServices.getCode());
    }

    @Test
    public void routerSettersIgnoreEmptyValues() {
        assertEquals(Consts.MAIN_ROUTER_URL, SettingsServices.getMainRouter());
        SettingsServices.setMainRouter("http://127.0.0.1:1/stations");
        SettingsServices.setMainRouter("");
        // The empty value is ignored, so the earlier router stays.
        assertEquals("http://127.0.0.1:1/stations", SettingsServices.getMainRouter());
        SettingsServices.setOtherRouter("");
        assertEquals(Consts.OTHERS_ROUTER_URL, SettingsServices.getOtherRouter());
        // Setting null is only checked for not throwing; nothing reads the value back.
        SettingsServices.setTeleUserServer(null);
        SettingsServices.setGlRouter("");
        // An empty GL router leaves the built-in default URL in place.
        assertEquals("https://www.glchin.com/authMobile.aspx", SettingsServices.getGlRouter());
    }

    @Test
    public void adTypeIndexBounds() {
        assertEquals(AdType.IRONSRC, SettingsServices.getAdType());
        SettingsServices.setAdType(3, context);
        // Index 3 is stored as 1, while index 2 maps to FACEBOOK.
        assertEquals(1, SettingsServices.getAdTypeInt());
        SettingsServices.setAdType(2, context);
        assertEquals(AdType.FACEBOOK, SettingsServices.getAdType());
    }

    @Test
    public void showAdsFollowsTheStoredFlag() {
        assertTrue(SettingsServices.showAds());
        SettingsServices.setShowAds(false);
        assertFalse(SettingsServices.showAds());
    }

    @Test
    public void eachAdNetworkHasItsOwnInitSwitch() {
        SettingsServices.setInitFBAds(false, context);
        assertFalse(SettingsServices.initFBAds());
        // Switching Facebook off leaves Appodeal and IronSource on, and switching Appodeal off
        // still leaves IronSource on.
        assertTrue(SettingsServices.initAppodealAds());
        assertTrue(SettingsServices.initISAds());
        SettingsServices.setInitAppodealAds(false, context);
        assertFalse(SettingsServices.initAppodealAds());
        assertTrue(SettingsServices.initISAds());

        // switching a network on from the main screen starts it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        SettingsServices.setInitFBAds(true, main);
        // AudienceNetworkAds here just records that initialize ran, so this shows that the setter
        // started the network.
        assertTrue(AudienceNetworkAds.isInitialized(main));
    }
}
