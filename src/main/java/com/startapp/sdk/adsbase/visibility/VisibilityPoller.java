/*
 * Polls a view's visibility on the main thread, first after 100 ms and then every 100 ms while the
 * listener returns true. The view is held only weakly, so polling does not keep it alive.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class VisibilityPoller {
    /**
     * Bound to the main looper, so each poll runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WeakReference<View> viewRef;
    private final int threshold;

    public VisibilityPoller(View view, int threshold, final UpdateListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.threshold = threshold;

        // Checks the view every 100 ms for as long as the listener returns true
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isVisible = VisibilityChecker.isVisible(viewRef.get(), threshold);

                        // Returning false ends polling because no further run is posted.
                        if (listener.onUpdate(isVisible)) {
                            handler.postDelayed(this, 100);
                        }
                    }
                },
                100
        );
    }

    public final void stop() {
        // A null token removes every pending callback on this handler, including the next poll.
        handler.removeCallbacksAndMessages(null);
    }

    public interface UpdateListener {
        boolean onUpdate(boolean isVisible);
    }
}
