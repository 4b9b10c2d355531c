package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

public final class VisibilityChecker {
    private VisibilityChecker() {
    }

    /**
     * A null, detached or not shown view is not visible; otherwise at least threshold percent of its
     * area must be on screen.
     */
    public static boolean isVisible(View view, int threshold) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()) return false;
        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) return false;
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return totalArea > 0 && visibleArea * 100 >= totalArea * threshold;
    }
}
