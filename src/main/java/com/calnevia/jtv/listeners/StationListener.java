/*
 * Single callback delivering parsed Station objects; it has no error method.
 */
package com.calnevia.jtv.listeners;

import com.calnevia.jtv.model.Station;

import java.util.ArrayList;

public interface StationListener {

    void onParsedStations(ArrayList<Station> stations);
}
