/*
 * Shows a 24-hour time picker, preset from an "HH:mm" string or else from the current time, and
 * reports the chosen time to its target fragment. Create it with newInstance and set a
 * ConfiguracionFragment as its target before showing it. onTimeSet casts getTargetFragment to that
 * type and calls setTime, passing the stored inicio flag.
 */
package com.evratec.tumeteo.dialogfragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.evratec.tumeteo.fragments.ConfiguracionFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

	private TimePickerDialog mDialog;
	private boolean inicio;
	private int hour;
	private int minute;

	/**
	 * title is a string resource id, which is passed to setTitle(int). inicioOFin comes back
	 * unchanged as the last argument of setTime.
	 */
	public static TimePickerFragment newInstance(String initialTime,
			int title, boolean inicioOFin) {
		TimePickerFragment frag = new TimePickerFragment();

		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putBoolean("inicioOFin", inicioOFin);
		args.putString("tiempoInicial", initialTime);
		frag.setArguments(args);
		frag.setCancelable(false);

		return frag;
	}

	public TimePickerFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();

		inicio = args.getBoolean("inicioOFin");

		// initial time given as "HH:mm", otherwise the current time is used
		String tiempoInicial = args.getString("tiempoInicial");
		// Example: "07:30" gives hour 7 and minute 30. Any part after a second colon is ignored,
		// so "07:30:15" also gives 7 and 30.
		if (tiempoInicial != null && tiempoInicial.contains(":")) {
			String[] split = tiempoInicial.split(":");
			hour = Integer.parseInt(split[0]);
			minute = Integer.parseInt(split[1]);
		} else {
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}

		// The last argument, true, selects 24-hour display.
		mDialog = new TimePickerDialog(getActivity(), this, hour, minute,
				true);
		mDialog.setTitle(args.getInt("title"));

		return mDialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		// The target fragment must be set with setTargetFragment to a ConfiguracionFragment, or
		// this cast fails.
		ConfiguracionFragment frag = (ConfiguracionFragment) getTargetFragment();
		frag.setTime(hourOfDay, minute, inicio);

	}

}
