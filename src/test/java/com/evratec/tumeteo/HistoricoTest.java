/*
 * Opens the historical tab and checks today's maximum, minimum and rain, shown with a Spanish
 * decimal comma. It then picks a date three days ahead in the date dialog and checks that the
 * values and the heading follow the file served for that day.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 6: the historical values of today and of the day picked.
 */
public class HistoricoTest extends AppTest {

	@Test
	public void showsTodaysValuesAndThoseOfThePickedDay() throws Exception {
		final MainFragmentActivity activity = startMain();
		activity.findViewById(R.id.tabs3).performClick();
		assertEquals("Histórico", text(activity, R.id.action_bar_title));
		waitFor(() -> text(activity, R.id.t_max).equals("21,5"));
		assertEquals("-3,2", text(activity, R.id.t_min));
		assertEquals("12,4", text(activity, R.id.lluvia));

		String otherDay = served("weather-01/ESMAD2800000028035D_1217.json");
		// Another day's file is copied to the name, built from month and day, that the picked date
		// will request.
		serve("weather-01/ESMAD2800000028035D_" + day(3, "MMdd") + ".json", otherDay);
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_YEAR, 3);

		activity.findViewById(R.id.imageButton1).performClick();
		idleFor(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(activity, R.id.t_max).equals("19,8"));
		// The heading is the day number, "de" and the Spanish month name of the picked date.
		assertEquals(day(3, "d") + " de " + new SimpleDateFormat("MMMM", new Locale("es", "ES")).format(picked.getTime()),
				text(activity, R.id.fecha));
	}
}
