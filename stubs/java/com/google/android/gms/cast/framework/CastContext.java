/*
 * Stand-in for the Cast framework's CastContext: the served one needs Google Play Services on a
 * device and throws here. A cast device is not rebuilt: no device appears by itself.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;
    private final Context context;

    private CastContext(Context context) {
        this.context = context;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) sharedInstance = new CastContext(context.getApplicationContext());
        return sharedInstance;
    }

    public Context getContext() {
        return context;
    }
}
