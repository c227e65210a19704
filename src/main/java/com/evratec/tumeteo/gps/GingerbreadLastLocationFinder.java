package com.evratec.tumeteo.gps;

import android.content.Context;
import android.os.Looper;

/**
 * Chosen by PlatformSpecificImplementationFactory when GPSConstants.SUPPORTS_GINGERBREAD is true:
 * the single update is asked by the criteria.
 */
public class GingerbreadLastLocationFinder extends LegacyLastLocationFinder {

	public GingerbreadLastLocationFinder(Context context) {
		super(context);
	}

	@Override
	protected void requestSingleUpdate() {
		locationManager.requestSingleUpdate(criteria, singleUpdateListener, Looper.getMainLooper());
	}
}
