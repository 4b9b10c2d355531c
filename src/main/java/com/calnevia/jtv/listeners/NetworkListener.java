/*
 * Callback reporting success with no payload, or failure with a message string.
 */
package com.calnevia.jtv.listeners;

public interface NetworkListener{

    void onSuccess();
    void onError(String error);
}
