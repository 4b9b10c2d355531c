/*
 * Stand-in for the Cast framework's CastButtonFactory, which needs Google Play Services on a device:
 * with no cast devices here, the button keeps its default route selector.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
