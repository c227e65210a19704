/*
 * Builds a non-cancelable date dialog whose arguments carry the title, the inicioOFin flag and the
 * initial date. The dialog opens on that date, or on today. The chosen day and zero-based month go
 * straight to the target fragment's getHistorico.
 */
package com.evratec.tumeteo.dialogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.evratec.tumeteo.fragments.HistoricoFragment;

import java.util.Calendar;

/**
 * Picks a day for the historical values. The target fragment must be a HistoricoFragment, or the
 * cast in onDateSet fails.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * initialDate is "d/M/yyyy" or empty for today; title is the dialog's title.
	 */
	public static DatePickerFragment newInstance(String initialDate, String title, boolean inicioOFin) {
		DatePickerFragment frag = new DatePickerFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("inicioOFin", inicioOFin);
		args.putString("fechaInicial", initialDate);
		frag.setArguments(args);
		frag.setCancelable(false);

		return frag;
	}

	public DatePickerFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();

		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		String fechaInicial = args.getString("fechaInicial");
		// Any text with a slash is split as day/month/year; e.g. "5/3/…" gives day 5 and month
		// index 2, since Calendar months start at 0. Fewer than three parts or non-numeric parts
		// throw here.
		if (fechaInicial != null && fechaInicial.contains("/")) {
			String[] split = fechaInicial.split("/");
			day = Integer.parseInt(split[0]);
			month = Integer.parseInt(split[1]) - 1;
			year = Integer.parseInt(split[2]);
		}

		DatePickerDialog mDialog = new DatePickerDialog(getActivity(), this, year, month, day);
		mDialog.setTitle(args.getString("title"));

		return mDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		HistoricoFragment frag = (HistoricoFragment) getTargetFragment();
		// monthOfYear stays zero-based, as DatePickerDialog reports it; the year is not passed on.
		frag.getHistorico(dayOfMonth, monthOfYear);

	}

}
