/*
 * Single-method callback interface; onAdClosed takes no arguments and returns nothing.
 */
package com.calnevia.jtv.listeners;

public interface InterstitialHelperListener {
    void onAdClosed();
}
