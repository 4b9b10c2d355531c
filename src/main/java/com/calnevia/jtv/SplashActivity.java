/*
 * Shows a splash screen with the installed version, then opens MainActivity. On the first launch
 * (stored launch count of zero) it waits for Downloader to fetch stations. On later launches it
 * waits only a short fixed delay. Both paths raise the launch count before moving on.
 */
package com.calnevia.jtv;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevia.jtv.helpers.Downloader;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.listeners.DownloaderListener;
import com.calnevia.jtv.model.Station;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    private final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds passed to postDelayed, so later launches show the splash for 100 ms.
     */
    private final int SPLASH_DISPLAY_LENGTH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Show the installed app version
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionTextView = findViewById(R.id.versionTextView);
            versionTextView.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            TextView versionTextView = findViewById(R.id.versionTextView);
            // The fixed fallback text keeps the label filled when the package lookup fails.
            versionTextView.setText("Version: " + "1.0.7");
            e.printStackTrace();
        }

        if (SettingsServices.getLaunchCount() == 0) {
            Log.i(TAG, "First launch");
            // The count is raised before the download starts, so the next launch takes the delayed
            // path even if this download never reports back.
            SettingsServices.setLaunchCount(SettingsServices.getLaunchCount() + 1);
            Downloader.getInstance().getStations(SplashActivity.this, new DownloaderListener() {
                @Override
                public void onParsed(ArrayList<Station> stations) {
                    startMainActivityAndFinish();
                }

                @Override
                public void onError(String error) {
                    // Errors also continue to the main screen, so a failed download never leaves
                    // the user stuck on the splash.
                    startMainActivityAndFinish();
                }
            }, false);
        } else {
            Log.i(TAG, "NOT First launch");
            try {
                SettingsServices.setLaunchCount(SettingsServices.getLaunchCount() + 1);
                // A Handler created without a looper binds to this thread's looper, so run
                // executes on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivityAndFinish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            } catch (Exception e) {
                // Any failure while scheduling the delay still moves the user on.
                startMainActivityAndFinish();
            }
        }
    }

    private void startMainActivityAndFinish() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
