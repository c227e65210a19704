/*
 * Runs the launcher against a changed configuration and changed location settings. A minimum
 * supported version of 1.0.10 must send the user to the store page. With both location providers
 * off, the launcher must show the location dialog and open the location settings, then wait. It
 * must start the main screen once a provider is on and the activity resumes.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 1: the launcher's minimum-version check and its location check.
 */
public class SplashActivityTest extends AppTest {

	@Test
	public void minimumVersionAboveTheAppsSendsToTheStore() throws Exception {
		String config = served("configv2_AND_MAD.json");
		// Only the minimum supported version changes, from 1.0.0 to 1.0.10; the rest of the
		// configuration stays as served.
		serve("configv2_AND_MAD.json", config.replace("\"min_suport\":\"1.0.0\"", "\"min_suport\":\"1.0.10\""));
		try {
			Intent next = startFromSplash(new Intent(app(), SplashActivity.class));
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals("market://details?id=com.evratec.tumeteo", next.getDataString());
		} finally {
			serve("configv2_AND_MAD.json", config);
		}
	}

	@Test
	public void locationOffAsksForItAndStartsOnceItIsOn() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		bindableService();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

		DialogFragment dialog = (DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("noGPS");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		// A second after the settings screen opens, no other activity has started: the launcher is
		// still waiting for a provider.
		idleFor(1000);
		assertNull(shadowOf(app()).getNextStartedActivity());

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Pausing and resuming stands for the return from the settings screen; only then does the
		// launcher find the network provider on.
		splash.pause().resume();
		waitFor(() -> splash.get().isFinishing());
		assertTrue(shadowOf(app()).getNextStartedActivity().getComponent().getClassName().endsWith("MainFragmentActivity"));
	}
}
