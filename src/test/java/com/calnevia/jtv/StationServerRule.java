package com.calnevia.jtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnevia.jtv.helpers.SettingsServices;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stationserver.StationServer;

/**
 * Starts the station server stand-in on a free port of this machine, points the settings' routers at
 * it and clears the settings that the jobs read.
 */
public class StationServerRule extends ExternalResource {
    public StationServer server;
    public String base;

    @Override
    protected void before() throws Throwable {
        server = new StationServer(new File("stubs/data"), 0);
        server.start();
        base = server.getBaseURL();
        SettingsServices.setMainRouter(base + "/stations");
        SettingsServices.setOtherRouter(base + "/others");
        SettingsServices.setTeleRouter(base + "/tele/route");
        SettingsServices.setTeleUserServer(base + "/tele");
        SettingsServices.setGlRouter(base + "/gl");
        SettingsServices.setFavorites(new ArrayList<>());
        SettingsServices.setLaunchCount(0L);
        SettingsServices.setTamashaEnabled(true);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, the clock moving on, until the condition holds, for up to ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
