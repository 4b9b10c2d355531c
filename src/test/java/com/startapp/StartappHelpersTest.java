/*
 * Tests two helpers under Robolectric. PhoneStateMonitor registers a telephony listener, turns
 * call and data-connection events into status codes, unregisters on stop, and reports a failed
 * set-up. VisibilityPoller samples a view's visibility on the main looper and keeps going while
 * its callback returns true or until stop is called. Both parts depend on waiting: real sleeps
 * while the monitor registers, and moving the looper clock for the poller.
 */
package com.startapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.common.PhoneStateMonitor;
import com.startapp.sdk.adsbase.visibility.VisibilityPoller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartappHelpersTest {

    /**
     * Waits up to five seconds (500 tries of 10 ms) for a listener to be registered, and returns
     * null if none appears, because the monitor does not register its listener at once.
     */
    private static PhoneStateListener signalListener(ShadowTelephonyManager telephony) throws InterruptedException {
        for (int i = 0; i < 500 && telephony.getListener() == null; i++) Thread.sleep(10);
        return telephony.getListener();
    }

    @Test
    public void phoneStateMonitorStartsReportsAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        PhoneStateMonitor.start(context);
        PhoneStateListener listener = signalListener(telephony);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call state is reported as "e104".
        assertEquals("e104", PhoneStateMonitor.getInstance().getStatus());
        // the platform hands data connection changes to the one-argument callback, which the shadow
        // leaves out
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        assertTrue(((Iterable<?>) listeners.invoke(telephony, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE)).iterator().hasNext());
        // The callback is called directly, and a connected data state is reported as "e101".
        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
        assertEquals("e101", PhoneStateMonitor.getInstance().getStatus());

        PhoneStateMonitor.getInstance().stop(context);
        // After stop, no listener is left for call state.
        assertFalse(((Iterable<?>) listeners.invoke(telephony, PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());

        // a failed set-up reports e107
        Field instance = PhoneStateMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A context that returns no system service makes the set-up fail.
        PhoneStateMonitor.start(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        });
        // Polls for up to five seconds, because the failure status is set after start returns.
        for (int i = 0; i < 500 && !"e107".equals(PhoneStateMonitor.getInstance().getStatus()); i++) Thread.sleep(10);
        assertEquals("e107", PhoneStateMonitor.getInstance().getStatus());
    }

    @Test
    public void visibilityPollerPollsEvery100msUntilToldToStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View view = new View(activity);
        frame.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();

        List<Boolean> seen = new ArrayList<>();
        // The callback keeps polling while it returns true; add always returns true, so polling
        // stops once a third result is recorded.
        new VisibilityPoller(view, 50, visible -> seen.add(visible) && seen.size() < 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms of looper time one sample exists. A further second adds only two, which
        // shows polling stopped at three.
        assertEquals(1, seen.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, seen.size());
        // The 200 by 200 px view sits fully on screen, so the first sample is visible.
        assertTrue(seen.get(0));

        // less than the threshold on screen, gone, or detached is not visible
        view.setTranslationX(-150);
        List<Boolean> partly = new ArrayList<>();
        VisibilityPoller poller = new VisibilityPoller(view, 50, partly::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.setTranslationX(0);
        view.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        frame.removeView(view);
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After stop, 500 more milliseconds add nothing, so the list holds exactly one false for
        // each of the three 100 ms stages.
        poller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(false, false, false), partly);
    }
}
