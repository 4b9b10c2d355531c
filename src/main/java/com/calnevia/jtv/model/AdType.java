/*
 * Enumerates the three ad providers a Config can select through adType.
 */
package com.calnevia.jtv.model;

public enum AdType {
        APPODEAL,
        IRONSRC,
        FACEBOOK
}
