/*
 * Callback receiving either the parsed station list or an error message.
 */
package com.calnevia.jtv.listeners;

import com.calnevia.jtv.model.Station;

import java.util.ArrayList;

public interface DownloaderListener {

    void onParsed(ArrayList<Station> stations);
    void onError(String error);
}
