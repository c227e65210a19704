package com.evratec.tumeteo.gps;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Asks the location manager for updates, sent to a pending intent; subclasses add the passive
 * ones for their platform.
 */
public abstract class LocationUpdateRequester {

	protected LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Updates from the best enabled provider for the criteria, when there is one.
	 */
	public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null)
			locationManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
	}

	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent);
}
