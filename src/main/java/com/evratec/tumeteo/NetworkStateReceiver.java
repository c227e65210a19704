/*
 * Reacts to a connectivity broadcast by refreshing data in the background. It first sets the app's
 * downloading-config flag, so that later broadcasts are skipped while the flag is true. It then
 * runs a task that downloads the initial configuration, finds the station nearest the saved
 * location, and refreshes that station's current weather.
 */
package com.evratec.tumeteo;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.evratec.tumeteo.exceptions.NoInternetException;

public class NetworkStateReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkStateReceiver";
	
	
	/**
	 * Static, so it is fetched once and shared by every receiver instance.
	 */
	private static TuMeteoApp mApp;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	Log.d(TAG, "tumeteo Net cnx change");
	
	if (mApp == null){
		mApp = TuMeteoApp.getInstance();
	}

	// A broadcast without extras, or one arriving while a download is marked as running, does
	// nothing.
	if (intent.getExtras()!=null && !mApp.isDownloadingConfig())
	{
		mApp.setDownloadingConfig(true);
		checkInternetConnectionAndDownloadData();
	}
	}

	private void checkInternetConnectionAndDownloadData(){

		new DownloaderTask().execute();
		
	}

	
	private class DownloaderTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {

			try {
				
				// NoInternetException is caught here so that the station lookup and weather
				// refresh still run.
				try {
					DownloaderHelper.getInitialConfiguration();					
				} catch (NoInternetException e) {
					Log.e(TAG, "Network state changed, but no config downloaded neither retrived from locol");
				}
				
				Estacion est_cercana = mApp
						.getEstacionMasCercana(mApp
								.restoreLocationFromSavedPreferences(mApp.getApplicationContext()));
				
				DownloaderHelper.actualiceCurrentWeather(est_cercana);
				
			} catch (Exception e) {
				Log.e(TAG, "Network state changed, but no config downloaded neither retrived from locol");	
				cancel(true);
			}		
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}

}
