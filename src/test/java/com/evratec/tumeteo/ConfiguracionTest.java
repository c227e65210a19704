/*
 * The tests launch through AppTest's splash and stub server, then open Configuración and Sobre at
 * side-menu positions 1 and 2. They check that unit choices reach the preferences file and change
 * what Ahora shows. They also check that the silence window reaches the push server under the
 * registered device hash, and that each link starts an intent with the expected address.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evratec.tumeteo.downloader.DownloaderHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 7 to 10: units, the silence window, and the links of Configuración and Sobre.
 */
public class ConfiguracionTest extends AppTest {

	@Test
	public void unitChoicesAreSavedAndChangeWhatAhoraShows() throws Exception {
		setLocation(40.36, -3.69);
		final MainFragmentActivity activity = startMain();
		waitFor(() -> text(activity, R.id.temperatura).equals("9,5ºC"));
		openMenuEntry(activity, 1);
		activity.findViewById(R.id.conf_grados_f).performClick();
		activity.findViewById(R.id.conf_mph).performClick();
		activity.findViewById(R.id.conf_m).performClick();
		// The preferences file is named after the station; the F, mph and m choices store 0, and
		// passing 1 as the default makes an unsaved key fail the check.
		SharedPreferences prefs = app().getSharedPreferences("ESMAD2800000028035D", 0);
		assertEquals(0, prefs.getInt("tempUnit", 1));
		assertEquals(0, prefs.getInt("speedUnit", 1));
		assertEquals(0, prefs.getInt("distanceUnit", 1));

		openMenuEntry(activity, 0);
		// 9.5 ºC × 9/5 + 32 = 49.1 ºF.
		assertEquals("49,1ºF", text(activity, R.id.temperatura));
		assertEquals("11.19 mph", text(activity, R.id.viento));
	}

	@Test
	public void silenceWindowIsSavedAndReachesThePushServer() throws Exception {
		final MainFragmentActivity activity = startMain();
		// The hash is read after the splash has registered, so it is the one the server knows.
		final String hash = Constants.DEVICE_HASH;
		openMenuEntry(activity, 1);
		activity.findViewById(R.id.silencio).performClick();
		// Turning silence on sends the default window, which the server records as start and end
		// without colons, here 2300-800.
		waitFor(() -> "2300-800".equals(sServer.silenceOf(hash)));

		activity.findViewById(R.id.silencioDesde).performClick();
		idleFor(100);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 22:05 is sent as 2205 while the end stays 800, and the local preference keeps the
		// "22:05" form.
		picker.updateTime(22, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2205-800".equals(sServer.silenceOf(hash)));
		assertEquals("22:05", text(activity, R.id.silencioDesde));
		assertEquals("22:05", app().getSharedPreferences("ESMAD2800000028035D", 0).getString("silenceStartTime", null));
		assertEquals(1, app().getSilenceOnOff());

		// An unknown hash gets KO, and the server stores nothing for it.
		Constants.DEVICE_HASH = "desconocido";
		assertEquals("KO", DownloaderHelper.setSilencio("100", "200").trim());
		assertNull(sServer.silenceOf("desconocido"));
	}

	@Test
	public void linksStartTheirIntents() throws Exception {
		MainFragmentActivity activity = startMain();
		openMenuEntry(activity, 1);
		activity.findViewById(R.id.sugerencia).performClick();
		// The mail intent is wrapped in a chooser, so the address is read from its EXTRA_INTENT.
		Intent mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@weather.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		activity.findViewById(R.id.rating).performClick();
		assertEquals("market://details?id=com.evratec.tumeteo", shadowOf(app()).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.tos).performClick();
		assertEquals("http://weather.example/aviso-legal", shadowOf(app()).getNextStartedActivity().getDataString());

		openMenuEntry(activity, 2);
		activity.findViewById(R.id.tv12).performClick();
		mail = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@weather.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Each of the nine team rows must start a view intent.
		int[] team = { R.id.ll01, R.id.ll02, R.id.ll03, R.id.ll04, R.id.ll05, R.id.ll06, R.id.ll07, R.id.ll08, R.id.ll09 };
		for (int id : team) {
			activity.findViewById(id).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
		}
	}
}
