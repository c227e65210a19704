/*
 * Starting the service fetches the current weather of the station nearest the device. The location
 * comes from an optional extra, and the fetch runs only when a network is active or connecting.
 * Bound clients reach the instance through the binder and call public methods that each start a
 * DownloadTask. The task runs one download type off the main thread and stores the result in the
 * TuMeteoApp singleton. It then passes a Bundle naming that type to the optional callback on the
 * main thread. mApp and cm are set in onCreate and must exist before any intent or task runs.
 */
package com.evratec.tumeteo.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.evratec.tumeteo.gps.GPSConstants;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class TumeteoService extends IntentService {
	
	// Tiempo en vivo de la tdt
	public static final int DOWNLOAD_TV = 0;
	
	// Pictures
	public static final int DOWNLOAD_PICS = 1;
	
	// Prevision
	public static final int DOWNLOAD_PREVISON = 2;
	
	// Historico
	public static final int DOWNLOAD_HISTORICO = 3;
	
	// Tiempo actual de la estacion mas cercana
	public static final int DOWNLOAD_TIEMPO_ACTUAL = 4;
	
	// Set silencio
	public static final int SET_SILENCIO = 5;
	
    private TuMeteoApp mApp;
	
	private LatLng mMobilePos; 

	private ConnectivityManager cm;
	
	private final IBinder mBinder = new TumeteoServiceBinder();
	
	// Binder
	public class TumeteoServiceBinder extends Binder{
		public TumeteoService getService() { 
			return TumeteoService.this;
		}
	}
	
	// Listener
	public interface DownloadCompleted { 
		public void onDownloadCompleted(Bundle extras);
	}

    public TumeteoService() {
        super("TumeteoService");
        // If the process dies mid-intent, the intent is not redelivered, so a missed refresh waits
        // for the next start.
        setIntentRedelivery(false);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
		mApp = TuMeteoApp.getInstance();
		
		cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
		boolean connected = false;
		
		// A fresh Location has latitude and longitude 0.0, which downloadCurrentWeather reads as
		// no fix and replaces with the default position.
		Location location = new Location(GPSConstants.CONSTRUCTED_LOCATION_PROVIDER);
		Bundle extras = intent.getExtras();
		
		if(intent.hasExtra(GPSConstants.EXTRA_KEY_LOCATION)) { 
			location = (Location) extras.get(GPSConstants.EXTRA_KEY_LOCATION);
		}
		
		// getActiveNetworkInfo can return null with no network, hence the null check; a connecting
		// network also counts, so the download may start before the link is up.
		final NetworkInfo network = cm.getActiveNetworkInfo();
        if(network != null && network.isConnectedOrConnecting()){
        	connected  = true;
        }
		
        if(connected) {
        	downloadCurrentWeather(location);
        }
	}
    
    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }
    
    /**
     * Descarga del tiempo actual
     */
    private void downloadCurrentWeather(Location location) {
    	// The comparison is exact: a fix at 0.0 and 0.0 takes the default branch, but a fix at 0.0
    	// and 3.7 is used as is.
    	if(location.getLatitude()==0.0 && location.getLongitude()==0.0) {
    		// Posicion por defecto
    		double lat = Double.parseDouble(Constants.DEFAULT_LAT);
    		double lon = Double.parseDouble(Constants.DEFAULT_LNG);
    		
    		mMobilePos = new LatLng(lat, lon);
    	}
    	else {
    		mMobilePos = new LatLng(location.getLatitude(), location.getLongitude());
    	}
    	// mMobilePos is overwritten on every call, so it holds the position from the latest
    	// intent.
    	Estacion e = mApp.getEstacionMasCercana(mMobilePos);
    	try {
    		// Actualizar estacion mas cercana
    		DownloaderHelper.actualiceCurrentWeather(e);
    		
    		// The timestamp is set only when the refresh returns normally; any exception skips it
    		// and is only printed.
    		mApp.setLastTimeWeatherExecuted(System.currentTimeMillis());
    	}
    	catch(Exception pme){
    		pme.printStackTrace();
    	}
    }
    
    /**
     * onBind
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, and getService gives clients this instance for the
        // public methods below.
        return mBinder;
    }
    
    /**
     * Set silence de la app
     */
    public void setSilenceTimes(String horaDesde, String horaHasta) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("timeFrom", horaDesde);
    	params.put("timeTo", horaHasta);
    	
    	// There is no callback, and the SET_SILENCIO branch writes no downloadType, so no one is
    	// notified.
    	DownloadTask task = new DownloadTask(SET_SILENCIO, params, null);
    	task.execute();
    }
    
    /**
     * Descarga del tiempo actual
     */
    public void getTiempoActual(HashMap<String, Object> params, DownloadCompleted callback) {
    	// The branch casts params.get("estacion") to Estacion, so params must be non-null and hold
    	// that key.
    	DownloadTask task = new DownloadTask(DOWNLOAD_TIEMPO_ACTUAL, params, callback);
    	task.execute();
    }

    /**
     * Descarga el datos de tdt
     */
    public void getTiempoEnVivo(DownloadCompleted callback) {
    	// Passing null params works because the DOWNLOAD_TV branch never reads them.
    	DownloadTask task = new DownloadTask(DOWNLOAD_TV, null, callback);
    	task.execute();
    }
    
    /**
     * Descarga los pics de twitter
     */
    public void getTwitterPics(HashMap<String, Object> params, DownloadCompleted callback) {
    	// The DOWNLOAD_PICS branch reads no params, so this map is stored but unused.
    	DownloadTask task = new DownloadTask(DOWNLOAD_PICS, params, callback);
    	task.execute();
    }
    
    /**
     * Descarga la prevision
     */
    public void getPrevision(HashMap<String, Object> params, DownloadCompleted callback) {
    	// params must hold a String under "ciudad" for the prevision download.
    	DownloadTask task = new DownloadTask(DOWNLOAD_PREVISON, params, callback);
    	task.execute();
    }
    
    /**
     * params needs Integer values under "dia" and "mes"; a missing one fails on unboxing, the
     * catch swallows it, and the callback gets an empty Bundle.
     */
    public void getHistorico(HashMap<String, Object> params, DownloadCompleted callback) {
    	DownloadTask task = new DownloadTask(DOWNLOAD_HISTORICO, params, callback);
    	task.execute();
    }
    
    /**
	 * DownloadTask
	 * Descarga en segundo plano segun el tipo indicado
	 */
	private class DownloadTask extends AsyncTask<Void, Void, Void> { 
		private int type;
		private HashMap<String, Object> params;
		private DownloadCompleted callback;
		/**
		 * Filled on the background thread and read in onPostExecute, which runs after
		 * doInBackground, so no extra locking is used.
		 */
		private Bundle extras;

		public DownloadTask(int type, HashMap<String, Object> params, DownloadCompleted callback) { 
			super();
			
			this.type = type;
			this.params = params;
			this.callback = callback;
			
			this.extras = new Bundle();
		}

		@Override
		protected Void doInBackground(Void... v) {
			try { 
				// Each branch puts downloadType only after its work succeeds, so on an exception
				// the callback sees a Bundle without that key.
				switch(type) {
					case DOWNLOAD_TIEMPO_ACTUAL: { 
						Estacion e = (Estacion) params.get("estacion");
						
						DownloaderHelper.actualiceCurrentWeather(e);
						
						// The refresh time is recorded only while the app is not offline.
						if(!mApp.isOffline()) {
							mApp.setLastTimeWeatherExecuted(System.currentTimeMillis());
						}
						
						extras.putInt("downloadType", DOWNLOAD_TIEMPO_ACTUAL);
						
						break;
					}
					case DOWNLOAD_TV: { 
						mApp.setmTiempoEnVivoList(DownloaderHelper.getTiempoEnVivo());
						
						extras.putInt("downloadType", DOWNLOAD_TV);
						
						break;
					}
					case DOWNLOAD_PICS: { 
						// Twitter pictures
						mApp.setmTweetList(DownloaderHelper.getPicsFromTwitter());
						mApp.setLastTimePicsExecuted(System.currentTimeMillis());
						
						extras.putInt("downloadType", DOWNLOAD_PICS);
						break;
					}
					case DOWNLOAD_PREVISON: { 
						String ciudad = (String) params.get("ciudad");
					
						mApp.setPrevisionCompleta(DownloaderHelper.getPrevision(ciudad));
						mApp.setLastTimePrevisionExecuted(System.currentTimeMillis());
						
						extras.putInt("downloadType", DOWNLOAD_PREVISON);
						
						break;
					}
					case DOWNLOAD_HISTORICO: { 
						int dia = (Integer) params.get("dia");
						int mes = (Integer) params.get("mes");

						String ciudad = (String) params.get("ciudad");
						
						mApp.setmHistorico(DownloaderHelper.getHistorico(dia, mes, ciudad));
	
						extras.putInt("downloadType", DOWNLOAD_HISTORICO);
						
						break;
					}
					case SET_SILENCIO: { 
						String timeFrom = (String) params.get("timeFrom");
						String timeTo = (String) params.get("timeTo");
						
						DownloaderHelper.setSilencio(timeFrom, timeTo);
						
						break;
					}
				}
			}
			catch(Exception e) { 
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) { 
			super.onPostExecute(v);
			
			// The callback runs on the main thread whether or not the download succeeded.
			if(callback!=null) { 
				callback.onDownloadCompleted(extras);
			}
		}
	}
}
