/*
 * Each test launches through the splash against the stub server, then reads views of
 * MainFragmentActivity while advancing the main looper's clock. The tests cover the weather values
 * for a set location, the photo rotation with its sponsor link and offline icon, and the panel's
 * slide animation.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/**
 * Job 3: Ahora, with the weather of the station nearest to the phone and the photos.
 */
public class AhoraTest extends AppTest {

	@Test
	public void showsTheWeatherOfTheStationNearestToThePhone() throws Exception {
		// The expected values belong to the served station nearest this point, which the info text
		// reports as 1 km away.
		setLocation(40.36, -3.69);
		final MainFragmentActivity activity = startMain();
		waitFor(() -> text(activity, R.id.temperatura).length() > 0);

		assertEquals("9,5ºC", text(activity, R.id.temperatura));
		assertEquals("7,0ºC", text(activity, R.id.sensacion_termica));
		assertEquals("18 km/h", text(activity, R.id.viento));
		assertEquals("4.2 km", text(activity, R.id.visibilidad));
		assertEquals("Precipitación 3,6 mm", text(activity, R.id.precipitacion));
		assertTrue(text(activity, R.id.info_text).contains("a 1 km"));
	}

	@Test
	public void turnsThroughThePhotosAndTheSponsorButtonOpensItsLink() throws Exception {
		final MainFragmentActivity activity = startMain();
		waitFor(() -> text(activity, R.id.autor).equals("Foto de @laura_mad"));
		assertEquals(View.GONE, activity.findViewById(R.id.sponsorButton).getVisibility());

		// Five seconds on the looper's clock moves the rotation on to the next photo, which
		// carries a sponsor.
		idleFor(5000);
		waitFor(() -> text(activity, R.id.autor).equals("Foto de @ejemplo"));
		assertEquals("Patrocinado por Ejemplo", text(activity, R.id.sponsorText));
		activity.findViewById(R.id.sponsorButton).performClick();
		Intent link = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://weather.example/patrocinador", link.getDataString());

		// Once offline, the next cycle within eight seconds must show the no-network icon.
		app().setOffline(true);
		idleFor(8000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_network_icon).getVisibility());
	}

	@Test
	public void panelSlidesUpAndDown() throws Exception {
		MainFragmentActivity activity = startMain();
		View panel = activity.findViewById(R.id.panel);
		idleFor(400);
		// After 400 ms the panel has slid up to a negative translation, and a click slides it back
		// to 0.
		assertTrue(panel.getTranslationY() < 0);
		panel.performClick();
		idleFor(400);
		assertEquals(0, panel.getTranslationY(), 0);
	}
}
