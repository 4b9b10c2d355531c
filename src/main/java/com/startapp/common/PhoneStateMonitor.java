/*
 * Watches telephony events on a dedicated background thread and keeps the latest one as a short
 * status code that other threads can read. start creates the single instance and spawns a looper
 * thread, which builds a PhoneStateListener whose callbacks overwrite status. getStatus reads that
 * shared field, and stop unregisters the listener.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class PhoneStateMonitor {
    private static volatile PhoneStateMonitor instance = null;
    private volatile PhoneStateListener listener = null;
    /**
     * Volatile, so writes from the looper thread are visible to getStatus callers; it keeps its
     * initial code until a callback or a failure replaces it.
     */
    volatile String status = "e106";

    /**
     * The instance is never cleared, so once start has run, later calls do nothing, even after
     * stop.
     */
    public static synchronized void start(final Context context) {
        if (instance == null) {
            instance = new PhoneStateMonitor();

            // The listener needs a looper thread to receive callbacks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A PhoneStateListener delivers callbacks through the looper of the thread
                    // that creates it, so prepare must come before startListening.
                    Looper.prepare();
                    try {
                        getInstance().startListening(context);
                    } catch (Throwable t) {
                        // Any Throwable during registration leaves this code, and the thread still
                        // enters the loop.
                        PhoneStateMonitor.getInstance().status = "e107";
                    }

                    Looper.loop();
                }
            }).start();
        }
    }

    private void startListening(Context context) {
        listener = new PhoneStateListener() {
            public void onCallForwardingIndicatorChanged(boolean cfi) {
                PhoneStateMonitor.getInstance().status = cfi ? "e100" : "e10";
            }

            public void onCallStateChanged(int state, String incomingNumber) {
                PhoneStateMonitor.getInstance().status = (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) ? "e104" : "e11";
            }

            public void onDataConnectionStateChanged(int state) {
                // Only the three listed data states get their own codes; any other value maps to
                // e12.
                PhoneStateMonitor.getInstance().status = state == TelephonyManager.DATA_DISCONNECTED ? "e103"
                        : state == TelephonyManager.DATA_CONNECTING ? "e102"
                        : state == TelephonyManager.DATA_CONNECTED ? "e101" : "e12";
            }
        };
        listen(context, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR | PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    public static PhoneStateMonitor getInstance() {
        return instance;
    }

    public final String getStatus() {
        return status;
    }

    public final void stop(Context ctx) {
        listen(ctx, PhoneStateListener.LISTEN_NONE);
    }

    private void listen(Context ctx, int events) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, events);
    }
}
