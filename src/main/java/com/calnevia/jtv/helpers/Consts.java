package com.calnevia.jtv.helpers;

/**
 * Build-time switches and the default routers; SettingsServices' stored values override the routers.
 */
public class Consts {
    public static final String MAIN_ROUTER_URL = "https://router.example.com/v1/stations";
    public static final String OTHERS_ROUTER_URL = "https://router.example.com/v1/others";

    /**
     * When true, the stored flag in SettingsServices decides whether ads show.
     */
    public static final boolean SHOW_ADS = true;
    public static final boolean SHOW_TEST_ADS = false;
}
