/*
 * Checks the app's receivers. A connectivity broadcast must download the configuration and the
 * weather for the saved location. A location update must be saved and sent to the weather service.
 * The last-location finder must prefer a recent location and listen for updates only when all are
 * old. A handled exception must reach the crash report file. Each test waits on app state or files
 * rather than sleeping a fixed time.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.evratec.tumeteo.gps.GingerbreadLastLocationFinder;
import com.evratec.tumeteo.gps.ILastLocationFinder;
import com.evratec.tumeteo.services.TumeteoService;
import com.google.android.gms.maps.model.LatLng;

import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 13 to 15: network changes, location updates and crash reports.
 */
public class ReceiversTest extends AppTest {

	@Test
	public void networkChangeDownloadsConfigurationAndWeatherAgain() throws Exception {
		app().onLowMemory();
		// The saved location (40.49, -3.73) selects the station whose served weather reads 12.5.
		app().saveLocationToSavedPreferences(app(), new LatLng(40.49, -3.73));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		waitFor(() -> app().getLastTiempoActual() != null);
		assertEquals("12.5", app().getLastTiempoActual().getTemperatura());
		assertEquals(3, app().getmEstaciones().size());
	}

	@Test
	public void locationUpdateIsSavedAndBringsTheNearestStationsWeather() throws Exception {
		startMain();
		setLocation(40.351, -3.701);
		// Other starts of the service can come first, so started intents are taken in order until
		// one carries a location.
		Intent started = nextStartedService(TumeteoService.class);
		while (!started.hasExtra("location")) started = nextStartedService(TumeteoService.class);
		Location sent = (Location) started.getExtras().get("location");
		assertEquals(40.351, sent.getLatitude(), 0);
		// The location was also stored in the preferences; it is read back here by its latitude.
		assertEquals(40.351, app().restoreLocationFromSavedPreferences(app()).latitude, 0);

		// The service is built from the intent it was started with and run once, as the system
		// would run it.
		Robolectric.buildService(TumeteoService.class, started).create().startCommand(0, 1);
		waitFor(() -> app().getLastTiempoActual() != null && app().getLastTiempoActual().getTemperatura().equals("9.5"));
	}

	@Test
	public void lastBestLocationPrefersARecentFixAndAsksForOneWhenAllAreOld() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// The GPS location is accurate (5) but an hour old; the network location below is less
		// accurate (50) but a minute old.
		Location old = fix(LocationManager.GPS_PROVIDER, 40.0, 5, now - 3600000);
		Location recent = fix(LocationManager.NETWORK_PROVIDER, 41.0, 50, now - 60000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, recent);

		final Location[] update = new Location[1];
		ILastLocationFinder finder = new GingerbreadLastLocationFinder(app());
		finder.setChangedLocationListener(new LocationListener() {
			public void onLocationChanged(Location l) { update[0] = l; }
			public void onStatusChanged(String p, int s, Bundle e) {}
			public void onProviderEnabled(String p) {}
			public void onProviderDisabled(String p) {}
		});
		// With a 500 accuracy limit and a cut-off 15 minutes ago, only the network location is
		// recent enough, so 41.0 is returned. Since a recent one was found, no listener gets the
		// simulated 42.0.
		assertEquals(41.0, finder.getLastBestLocation(500, now - 900000).getLatitude(), 0);
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 42.0, 20, now));
		idleFor(10);
		assertNull(update[0]);

		// A cut-off one second in the future makes every location old. The newest, 42.0, is still
		// returned, and the finder now listens for an update.
		assertEquals(42.0, finder.getLastBestLocation(500, now + 1000).getLatitude(), 0);
		// Both providers send a location, so the update arrives whichever provider the finder
		// listens to.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 43.0, 20, now));
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 43.0, 20, now));
		idleFor(10);
		assertEquals(43.0, update[0].getLatitude(), 0);
	}

	private static Location fix(String provider, double lat, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(-3.7);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	@Test
	public void crashReportReachesTheCrashServer() throws Exception {
		ACRA.getErrorReporter().handleException(new IllegalStateException("fallo de prueba"));
		// The report is form-encoded, so its spaces arrive as '+'; the wait is on the file the
		// server writes.
		waitFor(() -> sData.toPath().resolve("crash_reports.txt").toFile().exists()
				&& new String(Files.readAllBytes(sData.toPath().resolve("crash_reports.txt")), "UTF-8").contains("fallo+de+prueba"));
	}
}
