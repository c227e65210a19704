/*
 * Passive updates use the passive provider, which delivers fixes that other requests obtain,
 * within the given time and distance limits, to the pending intent.
 */
package com.evratec.tumeteo.gps;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * Chosen by PlatformSpecificImplementationFactory when GPSConstants.SUPPORTS_GINGERBREAD is true.
 */
public class GingerbreadLocationUpdateRequester extends LocationUpdateRequester {

	public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
		super(locationManager);
	}

	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, pendingIntent);
	}
}
