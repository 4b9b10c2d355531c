/*
 * Stand-in for Facebook Audience Network's AdSettings, which no registry serves here.
 */
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode { INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
