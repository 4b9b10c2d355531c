/*
 * Callback delivering a link string from either of two parse routes, or failure.
 */
package com.calnevia.jtv.listeners;

public interface TeleListener {

    void onGLParsed(String link);
    void onTeleParsed(String link);
    void onChannelLinkFailure();
}
