/*
 * Holds the time and distance limits for active and passive location updates, the platform check
 * that picks the Gingerbread implementations, and the action and extra names used by the location
 * broadcasts.
 */
package com.evratec.tumeteo.gps;

import android.app.AlarmManager;
import android.os.Build;

/**
 * Settings of the location updates.
 */
public class GPSConstants {

	public static final boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;

	public static final boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;

	public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	// metros
	public static final int MAX_DISTANCE = 500;

	/**
	 * Active updates come at most every fifteen minutes or 500 metres; passive ones use the same
	 * distance but wait up to an hour.
	 */
	public static final long MAX_TIME = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	public static final int PASSIVE_MAX_DISTANCE = MAX_DISTANCE;

	public static final long PASSIVE_MAX_TIME = AlarmManager.INTERVAL_HOUR;

	public static final String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.evratec.tumeteo.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED";

	public static final String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

	public static final String EXTRA_KEY_LOCATION = "location";
}
