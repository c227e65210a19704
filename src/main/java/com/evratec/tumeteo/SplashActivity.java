/*
 * Each time the screen resumes it checks that a GPS or network location provider is on, showing
 * the no-location dialog if neither is, and otherwise starts one StartTask. The task restores the
 * saved constants, compares the installed version with the configuration's minimum, and registers
 * for push messages when no device hash is saved yet. Its result picks the next screen, and the
 * splash then finishes.
 */
package com.evratec.tumeteo;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Pair;

import com.evratec.tumeteo.dialogfragments.NoGPSDialog;
import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.evratec.tumeteo.utils.Version;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Launcher: asks for location when it is off, downloads the initial configuration, registers the
 * device for push messages and opens MainFragmentActivity with the extras it was started with.
 */
public class SplashActivity extends FragmentActivity {

	private static final String TAG = "SplashActivity";

	/**
	 * Once this is set, later resumes start no second task; while it is null, returning with
	 * location turned on starts one.
	 */
	private StartTask mTask;

	@Override
	protected void onResume() {
		super.onResume();

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// The tag check keeps a resume from stacking a second dialog over one already showing.
			if (getSupportFragmentManager().findFragmentByTag("noGPS") == null)
				NoGPSDialog.newInstance().show(getSupportFragmentManager(), "noGPS");
		} else if (mTask == null) {
			mTask = new StartTask();
			mTask.execute();
		}
	}

	/**
	 * Gives false when the app's version is below the minimum that the configuration asks for.
	 */
	private class StartTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Constants.restoreConstantsFromSavedPreferences(SplashActivity.this);
			try {
				Pair<Version, Version> versions = DownloaderHelper.getInitialConfiguration();
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// A lower version returns false at once and skips push registration; e.g. "1.2"
				// against a minimum of "1.10" compares 2 < 10 and returns false. A failed download
				// or unreadable package info lands in the catch, and the app goes on as supported.
				if (new Version(versionName).compareTo(versions.first) < 0)
					return false;
			} catch (Exception e) {
				Log.e(TAG, "No initial configuration downloaded", e);
			}

			// The save happens only on success, so after a failure the hash stays null and
			// registration is tried again on a later start.
			if (Constants.DEVICE_HASH == null) {
				try {
					String regId = GoogleCloudMessaging.getInstance(SplashActivity.this).register(Constants.SENDER_ID);
					Constants.DEVICE_HASH = DownloaderHelper.registerPushDevice(regId);
					Constants.saveConstantsToSavedPreferences(SplashActivity.this);
				} catch (Exception e) {
					Log.e(TAG, "Push registration failed", e);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean supported) {
			if (supported) {
				Intent i = new Intent(SplashActivity.this, MainFragmentActivity.class);
				// The launch extras are copied so the main screen sees what the splash was started
				// with.
				if (getIntent().getExtras() != null)
					i.putExtras(getIntent().getExtras());
				startActivity(i);
			} else {
				// An unsupported version opens the app's store page instead of the main screen.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
			finish();
		}
	}
}
