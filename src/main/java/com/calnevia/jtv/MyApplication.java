/*
 * Keeps the application context in a static field when the app starts, so other code can reach it
 * through getAppContext. Also starts Firebase Analytics and enables vector drawables from
 * resources.
 */
package com.calnevia.jtv;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends MultiDexApplication {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();
        if (context != null) {
            FirebaseAnalytics.getInstance(context);
        }

        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }



    /**
     * Returns null until onCreate has run and stored the context.
     */
    public static Context getAppContext() {
        return MyApplication.context;
    }

}
