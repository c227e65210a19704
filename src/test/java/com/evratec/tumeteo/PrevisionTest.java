/*
 * Opens the forecast tab and checks today, tomorrow and the week against the served forecast
 * files. The difficulty colour is read from the centre pixel of the drawn circle. Two tests change
 * the served files to carry yesterday's dates. A stale forecast must show the no-forecast text and
 * then be fetched again. A configuration with yesterday's cached dates must still end with today's
 * values. Each restores the served file in a finally block.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * Jobs 4 and 5: the forecasts for today, tomorrow and the week.
 */
public class PrevisionTest extends AppTest {

	private MainFragmentActivity openPrevision() throws Exception {
		MainFragmentActivity activity = startMain();
		activity.findViewById(R.id.tabs2).performClick();
		idleFor(100);
		return activity;
	}

	/**
	 * Today plus offset days, in the app's date-with-year pattern and the Spanish locale, as the
	 * heading shows it.
	 */
	private static String date(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat(app().getString(R.string.date_formatter_with_year), new Locale("es", "ES")).format(c.getTime());
	}

	@Test
	public void todayAndTomorrowShowTheServedForecastsAndTheirDifficulty() throws Exception {
		MainFragmentActivity activity = openPrevision();
		assertEquals("Previsión", text(activity, R.id.action_bar_title));
		assertEquals(date(0), text(activity, R.id.fecha));
		assertEquals("14 / 4ºC", text(activity, R.id.maxima_completo));
		assertEquals("9ºC", text(activity, R.id.maxima_t2));
		// The circle has no text, so its colour is checked by drawing the view and reading its
		// middle pixel.
		assertEquals(colorAtCentre(activity.findViewById(R.id.circular_view)), app().getResources().getColor(R.color.dificultad_media));

		activity.findViewById(R.id.text_man).performClick();
		idleFor(100);
		assertEquals(date(1), text(activity, R.id.fecha));
		assertEquals("12 / 6ºC", text(activity, R.id.maxima_completo));
		assertEquals(colorAtCentre(activity.findViewById(R.id.circular_view)), app().getResources().getColor(R.color.dificultad_alta));
	}

	@Test
	public void weekShowsEachServedDay() throws Exception {
		MainFragmentActivity activity = openPrevision();
		activity.findViewById(R.id.text_semana).performClick();
		idleFor(100);
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.prevision_list);
		assertEquals(7, list.getChildCount());
		assertTrue(text(activity, R.id.descripcion).startsWith("Semana de frío seco"));
	}

	@Test
	public void aStaleForecastSaysSoAndIsAskedForAgain() throws Exception {
		String forecast = served("weather-01/forecast_ESMAD2800000028035D.json");
		// Every occurrence of today's date in the forecast becomes yesterday's, so the whole file
		// looks stale.
		serve("weather-01/forecast_ESMAD2800000028035D.json", forecast.replace(day(0, "yyyy-MM-dd"), day(-1, "yyyy-MM-dd")));
		try {
			final MainFragmentActivity activity = startMain();
			app().setLastTimePrevisionExecuted(0);
			activity.findViewById(R.id.tabs2).performClick();
			waitFor(() -> text(activity, R.id.descripcion).equals(app().getString(R.string.no_prev_today)));
			// The real file is served again while the screen shows the stale text. This proves the
			// forecast is asked for again without another click.
			serve("weather-01/forecast_ESMAD2800000028035D.json", forecast);
			waitFor(() -> text(activity, R.id.maxima_completo).equals("14 / 4ºC"));
		} finally {
			serve("weather-01/forecast_ESMAD2800000028035D.json", forecast);
		}
	}

	@Test
	public void cachedForecastsOfAnotherDayAreAskedForOnceTheServiceBinds() throws Exception {
		String config = served("configv2_AND_MAD.json");
		try {
			// First only the "dateymd" field is made yesterday's, for the today view. Then only
			// the "date" field, for the week view, so each cached date is tested stale on its own.
			serve("configv2_AND_MAD.json", config.replace("\"dateymd\":\"" + day(0, "yyyy-MM-dd"), "\"dateymd\":\"" + day(-1, "yyyy-MM-dd")));
			final MainFragmentActivity hoy = openPrevision();
			waitFor(() -> text(hoy, R.id.maxima_completo).equals("14 / 4ºC"));
			assertEquals(View.VISIBLE, hoy.findViewById(R.id.info).getVisibility());

			serve("configv2_AND_MAD.json", config.replace("\"date\":\"" + day(0, "yyyy-MM-dd"), "\"date\":\"" + day(-1, "yyyy-MM-dd")));
			final MainFragmentActivity semana = openPrevision();
			semana.findViewById(R.id.text_semana).performClick();
			waitFor(() -> ((LinearLayout) semana.findViewById(R.id.prevision_list)).getChildCount() == 7);
		} finally {
			serve("configv2_AND_MAD.json", config);
		}
	}

	private static int colorAtCentre(View view) {
		// The view must already be laid out: a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Integer division picks the middle pixel, for example (50, 50) in a 100 by 101 view.
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}
}
