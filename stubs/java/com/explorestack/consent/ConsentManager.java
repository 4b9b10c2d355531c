/*
 * Stand-in for the consent SDK's ConsentManager, which no registry serves here. No consent form runs,
 * so no consent is ever recorded.
 */
package com.explorestack.consent;

import android.content.Context;

public class ConsentManager {
    private static final ConsentManager instance = new ConsentManager();

    public static ConsentManager getInstance(Context context) {
        return instance;
    }

    public Consent getConsent() {
        return null;
    }
}
