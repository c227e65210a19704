/*
 * getLastBestLocation scans every provider's last known fix. When a changed-location listener is
 * set and nothing newer than minTime turned up, it asks the best enabled coarse-accuracy provider
 * for one fresh fix. singleUpdateListener forwards that fix to the set listener and unregisters
 * itself, and cancel unregisters it early. Subclasses override requestSingleUpdate(String) to use
 * their platform's single-update call.
 */
package com.evratec.tumeteo.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the best last-known location among all providers; when it is too old, one update is asked
 * from the best enabled provider and handed to the changed-location listener.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	protected LocationListener locationListener;
	protected LocationManager locationManager;
	protected Criteria criteria;

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * The most accurate location newer than minTime; when none is, the newest older one.
	 */
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location bestResult = null;
		// Float.MAX_VALUE marks that no recent fix has been taken yet; once one has been, older
		// fixes are never chosen again.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time <= minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// bestTime stays at or below minTime when only old fixes exist or none do, and that
		// triggers the fresh request; the old fix, or null, is still returned meanwhile.
		if (locationListener != null && bestTime <= minTime) {
			requestSingleUpdate();
		}
		return bestResult;
	}

	private void requestSingleUpdate() {
		String provider = locationManager.getBestProvider(criteria, true);
		// With no enabled provider nothing is requested, and the listener is not called.
		if (provider != null)
			requestSingleUpdate(provider);
	}

	protected void requestSingleUpdate(String provider) {
		locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener, Looper.getMainLooper());
	}

	protected LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (locationListener != null && location != null)
				locationListener.onLocationChanged(location);
			// Removing the listener after the first fix makes the repeating request of the base
			// class act as a single update.
			locationManager.removeUpdates(singleUpdateListener);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};

	public void setChangedLocationListener(LocationListener l) {
		locationListener = l;
	}

	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}
}
