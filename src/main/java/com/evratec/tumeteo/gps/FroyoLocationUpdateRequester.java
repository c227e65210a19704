/*
 * Asks the LocationManager for passive-provider updates delivered to a PendingIntent; the factory
 * picks this class when GPSConstants.SUPPORTS_GINGERBREAD is false, and it ignores the minTime and
 * minDistance arguments it receives.
 */
package com.evratec.tumeteo.gps;

import android.app.PendingIntent;
import android.location.LocationManager;

import com.evratec.tumeteo.Constants;

public class FroyoLocationUpdateRequester extends LocationUpdateRequester {

    /**
     * Hands the manager to the superclass, whose locationManager field the request below uses.
     */
    public FroyoLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    @Override
    public void requestPassiveLocationUpdates(long minTime, long minDistance,
            PendingIntent pendingIntent) {
        // Interval is Constants.WEATHER_DATA_REFRESH_TIME scaled by 1000 to milliseconds, and
        // distance is fixed at GPSConstants.PASSIVE_MAX_DISTANCE metres.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 
                Constants.WEATHER_DATA_REFRESH_TIME*1000, GPSConstants.PASSIVE_MAX_DISTANCE, pendingIntent);

    }

}
