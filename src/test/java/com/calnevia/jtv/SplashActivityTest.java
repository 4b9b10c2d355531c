/*
 * Robolectric test of the splash screen against the local station server: the first launch shows
 * the version, fetches /stations, fills the SARASARI tab with four stations, records one launch
 * and hands off to MainActivity. A second launch in the same test must still be running after 50
 * ms of looper time, must have started MainActivity by 110 ms, and must send no request of its
 * own.
 */
package com.calnevia.jtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calnevia.jtv.helpers.Downloader;
import com.calnevia.jtv.helpers.SettingsServices;
import com.calnevia.jtv.model.TabCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public StationServerRule station = new StationServerRule();

    @Test
    public void firstLaunchDownloadsThenLaterLaunchesWait() throws Exception {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Version: 1.0.7", ((TextView) first.get().findViewById(R.id.versionTextView)).getText().toString());
        // waitUntil moves the main looper on in 50 ms steps until the splash finishes, and fails
        // after ten seconds of wall time.
        StationServerRule.waitUntil(() -> first.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, Downloader.getInstance().getStationsByTabCategory(TabCategory.SARASARI).size());
        assertTrue(station.server.requests.contains("/stations"));
        assertEquals(1L, (long) SettingsServices.getLaunchCount());

        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        // The clock is moved by hand here, so the 50 ms and 60 ms steps bound the later-launch
        // delay to between 50 and 110 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(second.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        Intent next = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the first launch's /stations request is on the server's list, so the second launch
        // started MainActivity without fetching again.
        assertEquals(1, station.server.requests.size());
    }
}
