/*
 * Stand-in for ExoPlayer's cast extension, which no registry serves here. A cast device is not
 * rebuilt: this player plays the queue it is given on this machine, and a cast session starts only
 * when the listener's onCastSessionAvailable is called.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.framework.CastContext;

public class CastPlayer extends SimpleExoPlayer {
    private SessionAvailabilityListener sessionAvailabilityListener;

    public CastPlayer(CastContext castContext) {
        super(new SimpleExoPlayer.Builder(castContext.getContext()));
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }
}
