/*
 * Checks the download helper against the served files. The initial configuration must fill the
 * database, the app state and the preferences. Its saved copy must take over when the served file
 * is gone, too short or an error page. A response encrypted with the app's key must read like its
 * plain JSON, and that value must survive a later short body. The nearest-station lookups run on
 * the stations the configuration stored. Each test that changes a served file puts it back in a
 * finally block, so later tests see the original.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.evratec.tumeteo.crypto.CipherHelper;
import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.evratec.tumeteo.utils.Version;
import com.google.android.gms.maps.model.LatLng;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The downloads that the jobs rest on: configuration, its offline copy, encrypted responses and
 * the nearest station.
 */
public class DownloaderHelperTest extends AppTest {

	@Test
	public void initialConfigurationIsStoredAndItsSavedCopyServesWhenTheServerIsDown() throws Exception {
		// compareTo giving 0 means the first member of the result, the downloaded version, equals
		// 1.0.0.
		assertEquals(0, new Version("1.0.0").compareTo(DownloaderHelper.getInitialConfiguration().first));
		// The counts come from the served configuration: three stations, two stored tweets and
		// three live feed entries.
		assertEquals(3, app().getDbHelper().getDao(Estacion.class).countOf());
		assertEquals(2, app().getDbHelper().getRuntimeTweetDao().countOf());
		assertEquals(3, app().getmTiempoEnVivoList().size());
		assertEquals("Sol y frío seco", app().getmHoy().getmQuote());
		assertEquals("http://files.example/weather-01/img/meteorologo.png", Constants.RUTA_METEOROLOGO);
		assertEquals("/picsFeedMAD", app().getSharedPreferences("Constants", 0).getString("urlTweet", null));
		assertFalse(app().isOffline());

		// Moving the served file away makes the next download fail, so the app must fall back to
		// the copy saved by the first call.
		Path config = sData.toPath().resolve("configv2_AND_MAD.json");
		Files.move(config, config.resolveSibling("caido"));
		try {
			// Clearing the value first proves that what is read after the call came from the saved
			// copy, not from the earlier download.
			Constants.URL_TWEET = null;
			DownloaderHelper.getInitialConfiguration();
			assertTrue(app().isOffline());
			assertEquals("/picsFeedMAD", Constants.URL_TWEET);

			// A body too short to be the configuration, or an error page, gives way to the saved copy.
			for (String body : new String[] { "{\"version\":{\"number\":\"9.9.9\"}}", "<html>Error 503</html>" }) {
				// The loop writes a body back under the moved file's name, so each pass downloads
				// that body instead of failing.
				serve("configv2_AND_MAD.json", body);
				Constants.URL_TWEET = null;
				DownloaderHelper.getInitialConfiguration();
				assertEquals("/picsFeedMAD", Constants.URL_TWEET);
			}
		} finally {
			// REPLACE_EXISTING is needed because the loop has written a new file under the same
			// name.
			Files.move(config.resolveSibling("caido"), config, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void encryptedResponseIsReadAsItsPlainJsonAndSavedForWhenABodyFallsShort() throws Exception {
		String station = served("weather-01/IMADRIDS50");
		// AES in ECB mode with PKCS5 padding and the app's key; the trimmed plain JSON is
		// encrypted and sent as Base64 without line wraps.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherHelper.KEY.getBytes("UTF-8"), "AES"));
		String encrypted = Base64.encodeToString(cipher.doFinal(station.trim().getBytes("UTF-8")), Base64.NO_WRAP);
		serve("weather-01/IMADRIDS50", encrypted);
		Estacion estacion = new Estacion(new JSONObject("{\"id\":\"IMADRIDS50\"}"));
		try {
			DownloaderHelper.actualiceCurrentWeather(estacion);
			assertEquals("9.5", app().getmTiempoActual().getTemperatura());

			// This short plain body has no weather values. Clearing the current weather before the
			// call proves that 9.5 comes back from the copy saved from the first response.
			serve("weather-01/IMADRIDS50", "{\"location\":\"Getafe\"}");
			app().setmTiempoActual(null);
			DownloaderHelper.actualiceCurrentWeather(estacion);
			assertEquals("9.5", app().getmTiempoActual().getTemperatura());
		} finally {
			serve("weather-01/IMADRIDS50", station);
		}
	}

	@Test
	public void nearestStationIsChosenAmongStoredOnes() throws Exception {
		DownloaderHelper.getInitialConfiguration();
		// With the list cleared, the lookups below must read the stations that the configuration
		// stored in the database.
		app().setmEstaciones(null);
		assertEquals("IMADRIDS50", app().getEstacionMasCercana(new LatLng(40.36, -3.69)).getId());
		assertEquals("IMADRIDM36", app().getEstacionMasCercana(new LatLng(40.50, -3.75)).getId());
		// The distance comes back as a whole number: 1 for a point in central Madrid, 11 for a
		// point further south.
		assertEquals(1, app().getDistanceFromNearestStation(new LatLng(40.417, -3.704)));
		assertEquals(11, app().getDistanceFromNearestStation(new LatLng(40.25, -3.70)));
	}
}
