/*
 * Shows an alert in Spanish telling the user that location is off. The user cannot dismiss it with
 * back or an outside touch. One button opens the system location settings, and the other finishes
 * the hosting activity, so the user must pick one.
 */
package com.evratec.tumeteo.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class NoGPSDialog extends DialogFragment{
	
	private static final String MSG = "La localizaci\u00f3n est\u00e1 desactivada y la aplicaci\u00f3n la necesita para funcionar, \u00bfDeseas activarla ahora?";
	private static final String TITLE = "Error de localizaci\u00f3n";


	public NoGPSDialog() {
		super();
	}
	
	/**
	 * The arguments bundle is empty. setCancelable(false) on the fragment blocks back-button
	 * dismissal, and the builder repeats the same setting on the dialog.
	 */
	public static NoGPSDialog newInstance() {
		NoGPSDialog frag = new NoGPSDialog();

		Bundle args = new Bundle();
		frag.setArguments(args);
		frag.setCancelable(false);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context ctx = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(TITLE)
				.setMessage(MSG).setCancelable(false)
				.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Settings is started from the activity, which stays open underneath it.
						getActivity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Declining ends the hosting activity, because the message says the app
						// needs location to work.
						getActivity().finish();
					}
				});

		AlertDialog alert = builder.create();

		return alert;
	}
}
