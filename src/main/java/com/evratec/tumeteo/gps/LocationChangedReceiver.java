package com.evratec.tumeteo.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.services.TumeteoService;
import com.google.android.gms.maps.model.LatLng;

/**
 * Gets the active location updates: the location is saved and TumeteoService started with it. A
 * disabled provider is broadcast so the activity can ask for another.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)
				&& !intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)) {
			context.sendBroadcast(new Intent(GPSConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED));
		}

		if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
			Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
			TuMeteoApp.getInstance().saveLocationToSavedPreferences(context,
					new LatLng(location.getLatitude(), location.getLongitude()));

			Intent updateServiceIntent = new Intent(context, TumeteoService.class);
			updateServiceIntent.putExtra(GPSConstants.EXTRA_KEY_LOCATION, location);
			context.startService(updateServiceIntent);
		}
	}
}
