/*
 * Interface that the factory fills on either platform branch: it returns a last Location from
 * distance and time values, registers a listener and cancels.
 */
package com.evratec.tumeteo.gps;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
    public Location getLastBestLocation(int minDistance, long minTime);
    public void setChangedLocationListener(LocationListener l);
    public void cancel();
}
