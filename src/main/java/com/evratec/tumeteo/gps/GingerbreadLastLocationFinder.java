package com.evratec.tumeteo.gps;

import android.content.Context;
import android.os.Looper;

/**
 * Chosen by PlatformSpecificImplementationFactory when GPSConstants.SUPPORTS_GINGERBREAD is true:
 * the single update is asked as one.
 */
public class GingerbreadLastLocationFinder extends LegacyLastLocationFinder {

	public GingerbreadLastLocationFinder(Context context) {
		super(context);
	}

	@Override
	protected void requestSingleUpdate(String provider) {
		locationManager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper());
	}
}
