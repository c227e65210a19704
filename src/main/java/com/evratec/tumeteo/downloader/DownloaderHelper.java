package com.evratec.tumeteo.downloader;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.crypto.CipherHelper;
import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.datamodel.Historico;
import com.evratec.tumeteo.datamodel.Prevision;
import com.evratec.tumeteo.datamodel.TiempoActual;
import com.evratec.tumeteo.datamodel.TiempoEnVivo;
import com.evratec.tumeteo.datamodel.Tweet;
import com.evratec.tumeteo.exceptions.ErrorBuscandoTweetsException;
import com.evratec.tumeteo.exceptions.NoInternetException;
import com.evratec.tumeteo.exceptions.NoWeatherDataException;
import com.evratec.tumeteo.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderHelper {
	
	private static String TAG = "DownloaderHelper";
	private static TuMeteoApp mApp = TuMeteoApp.getInstance();

	/**
	 * Actualiza el tiempo actual de la estación indicada
	 * 
	 * @param estacion Estación a consultar, o null para la estación por defecto
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static void actualiceCurrentWeather(Estacion estacion) throws Exception {
		
		if(mApp == null)
			mApp = TuMeteoApp.getInstance();
		
		String estacionId = "IMADRIDM36"; // por defecto
		
		if(estacion != null)
			estacionId = estacion.getId();
		
		String url = Constants.URL_BASE+
				Constants.URL_METEO+
				estacionId;		
		
		String mResString = null;
		boolean stationGot = false;
		
		try {
			mResString = getContentsOfURL(url);
				
			if(mResString != null && mResString.length() > 50 &&
					mResString.contains("location") && mResString.contains("weatherIcon")) {
				stationGot = true;
			}
		} catch (ClientProtocolException e) {
			Log.d(TAG, "Protocol error downloading weather station file");
		} catch (IOException e) {
			Log.d(TAG, "Protocol error downloading weather station file");
		}

		if(!stationGot) {

			// From local storage, in place of what the server sent
			mResString = null;
			try {
				FileInputStream fis = mApp.getApplicationContext().openFileInput(Constants.INTERNAL_STATION);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line = null;
				while ((line = reader.readLine()) != null) {
					mResString = mResString+line;
				}
				reader.close();
				fis.close();
			} catch (Exception e) {
				Log.d(TAG, "Error reading local weather station file");
				throw new NoInternetException();
			}

		} else {

			// From http, we save it to local internal storage
			FileOutputStream fos = mApp.getApplicationContext().openFileOutput(Constants.INTERNAL_STATION,Context.MODE_PRIVATE);
			fos.write(mResString.getBytes());
			fos.close();
		}

		// Content read from local storage starts with "null" from the initial null value
		if(mResString.startsWith("null{"))
			mResString = mResString.substring(4);
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			TiempoActual mTiempoActual = new TiempoActual(jsonObject);
					
			Dao<TiempoActual, Integer> dao = TuMeteoApp.getInstance().
    				getDbHelper().getDao(TiempoActual.class);
			
			dao.create(mTiempoActual);
			mApp.setmTiempoActual(mTiempoActual);
		} catch (JSONException e) {		
			Log.d(TAG, "Error building json object from station info file");
			throw new NoInternetException();
		}
		
	}
	
	/**
	 * Obtiene las fotos a partir de twitter
	 * 
	 * @return Lista de tweets con las referencias a las fotos
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static ArrayList<Tweet> getPicsFromTwitter() throws Exception {
		
		ArrayList<Tweet> result = new ArrayList<Tweet>();
		String url = Constants.URL_BASE+
				Constants.URL_TWEET;
		
		RuntimeExceptionDao<Tweet, Integer> mDao = TuMeteoApp.getInstance().getDbHelper().
				getRuntimeTweetDao();
		
		String mResString = null;
		
		try {
			mResString = getContentsOfURL(url);
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			if(jsonObject.optString("status").equals("OK")) {
				JSONArray mTweets = jsonObject.optJSONArray("tweets");
				if(mTweets != null && mTweets.length() != 0) {
					for (int i=0; i< mTweets.length(); i++){
						Tweet mTweet = new Tweet(mTweets.getJSONObject(i));
						result.add(mTweet);
						mDao.createIfNotExists(mTweet);
					}
				} else {
					result = (ArrayList<Tweet>) mDao.queryForAll();
				}
			} else {
				throw new ErrorBuscandoTweetsException();
			}
		} catch (JSONException e) {
			throw new NoInternetException();
		}
		
		if(result == null || result.size() == 0)
			throw new ErrorBuscandoTweetsException();
		
		return result;
	}
	
	/**
	 * Obtiene el tiempo en vivo 
	 * 
	 * 
	 * @return Lista de tweets con el tiempo en vivo
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static ArrayList<TiempoEnVivo> getTiempoEnVivo() throws Exception {
		
		RuntimeExceptionDao<TiempoEnVivo, Integer> mDao = TuMeteoApp.getInstance().
				getDbHelper().getTiempoEnVivoRuntimeDao();
		
		ArrayList<TiempoEnVivo> mTiempoEnVivoList =  new ArrayList<TiempoEnVivo>();

		String url = Constants.URL_BASE+
				Constants.URL_TIEMPO_EN_VIVO;
		String mResString = null;
		
		try {
			mResString = getContentsOfURL(url);
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			if(jsonObject.optString("status").equals("OK")) {
				JSONArray mTweets = jsonObject.optJSONArray("tweets");
				if(mTweets != null) {
					for (int i=0; i< mTweets.length(); i++){
						JSONObject mObj = mTweets.getJSONObject(i);
						
						TiempoEnVivo mTweet = new TiempoEnVivo(mObj);
						TiempoEnVivo mTweetFromDatabase = mDao.queryBuilder().where().eq("id",mTweet.getId()).queryForFirst(); 
						if (mTweetFromDatabase!=null) {
							mTiempoEnVivoList.add(mTweetFromDatabase);
						} else {
							mTiempoEnVivoList.add(mTweet); 
						}
					}
					
					// Clean old Tweets
					List<TiempoEnVivo> tiempoEnVivoEnDB = mDao.queryForAll();
					
					// Clean Tweets that don't exists
					DeleteBuilder<TiempoEnVivo, Integer> mDeleteBuilder = mDao.deleteBuilder();
					for(TiempoEnVivo ttv : tiempoEnVivoEnDB) {
						if(!mTiempoEnVivoList.contains(ttv)) {
							mDeleteBuilder.clear();
							mDeleteBuilder.where().eq("id",ttv.getId());
							mDeleteBuilder.delete();
						}
					}
					
					// Insert news from internet
					for(TiempoEnVivo tev : mTiempoEnVivoList) {
						if(!tiempoEnVivoEnDB.contains(tev))
							mDao.create(tev);
					}
				}
			} else {
				throw new ErrorBuscandoTweetsException();
			}
		} catch (JSONException e) {
			throw new NoInternetException();
		}
		
		ArrayList<TiempoEnVivo> result = (ArrayList<TiempoEnVivo>) mDao.queryBuilder()
				.orderBy("mDateInMillis", false).query();
		if(result == null || result.size() == 0)
			throw new ErrorBuscandoTweetsException();
		
		return result;
	}
	
	/**
	 * Obtiene el historial de valores
	 * 
	 * @param mDia Día del histórico
	 * @param mMes Mes del histórico
	 * @param mCiudad Ciudad del histórico
	 * @return Los valores historicos de esa ciudad para ese día y mes
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static Historico getHistorico(int mDia, int mMes, String mCiudad) throws Exception {
		
		String diaString;
		String mesString;
		
		if( mDia < 10 )
			diaString = "0" + mDia;
		else
			diaString = ""+mDia;
		
		if( mMes < 10 )
			mesString = "0" + mMes;
		else
			mesString = ""+mMes;
		
		String url = Constants.URL_BASE + 
				Constants.URL_HISTORICO+
				mCiudad+"_"+mesString+diaString+".json";
		
		String mResString = null;
		
		try {
			mResString = getContentsOfURL(url);
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			if(jsonObject.optString("status").equals("OK")) {
				Historico mHistorico = new Historico(jsonObject.optJSONObject("valores"));
				return mHistorico;
			} else {
				throw new NoWeatherDataException();
			}
		} catch (JSONException e) {
			throw new NoInternetException();
		}
	}

	/**
	 * Obtiene la previsión completa
	 * 
	 * @param mCiudad Ciudad de la previsión
	 * @return El hashmap con objetos de previsión 
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static HashMap<String, Prevision> getPrevision(String mCiudad) throws Exception {
		
		String url = Constants.URL_BASE+
				Constants.URL_PREVISION+"forecast_"+mCiudad+".json";
		
		HashMap<String, Prevision> mPrevs = new HashMap<String, Prevision> ();
		String mResString = null;
		
		try {
			mResString = getContentsOfURL(url);
		} catch (ClientProtocolException e) {
			throw new NoInternetException();
		} catch (IOException e) {
			throw new NoInternetException();
		}
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			if(jsonObject.optString("status").equals("OK")) {
				JSONArray predicciones = jsonObject.optJSONArray("predicciones");
				if(predicciones != null) {
					for (int i=0; i< predicciones.length(); i++){
						JSONObject item = predicciones.getJSONObject(i);
						mPrevs.put(item.optString("when"), new Prevision(item.optString("when"), item));
					}
				}
			} else {
				throw new NoWeatherDataException();
			}
		} catch (JSONException e) {
			throw new NoInternetException();
		}
	
		
		return mPrevs;
	}
	
	/**
	 * Configura la aplicación al inicio de la aplicación, obteniendo:
	 *  - estaciones
	 *  - fotos
	 *  - previsión completa
	 *  - tiempo en vivo y foto del meteorólogo
	 *  - URLs del servidor
	 *  
	 *  Las fotos se guardan en la base de datos
	 *  
	 * @return Versión mínima y actual de la configuración descargada
	 * @throws Exception La excepción de comunicación producida 
	 * al comunicar con los servidores
	 */
	public static Pair<Version, Version> getInitialConfiguration() throws Exception {
		
		Version minVersion = new Version("0.0.0");
		Version maxVersion = new Version("0.0.0");
		
		if(mApp == null)
			mApp = TuMeteoApp.getInstance();
		
		RuntimeExceptionDao<TiempoEnVivo, Integer> mDao = TuMeteoApp.getInstance().
				getDbHelper().getTiempoEnVivoRuntimeDao();
		RuntimeExceptionDao<Tweet, Integer> mTweetDao = TuMeteoApp.getInstance().
				getDbHelper().getRuntimeTweetDao();
    	
    	HashMap<String, Prevision> mPrevs = new HashMap<String, Prevision> ();
    	ArrayList<Tweet> mTweetList =  new ArrayList<Tweet>();
    	ArrayList<TiempoEnVivo> mTiempoEnVivoList = new ArrayList<TiempoEnVivo>();
    	ArrayList<Estacion> estaciones = new ArrayList<Estacion>();
		
		String url = "http://files.weather-config.example/configv2_AND_MAD.json";
		String mResString = null;
		
		boolean configGot = false;
		
		try {
			mResString = getContentsOfURL(url);
				
			if(mResString != null && mResString.length() > 50 &&
					mResString.contains("version") && mResString.contains("weatherData")) {
				configGot = true;
			}
		} catch (ClientProtocolException e) {
			Log.d(TAG, "Protocol error downloading config file");
		} catch (IOException e) {
			Log.d(TAG, "No internet conexion downloading config file");
		}
		
		if(!configGot) {
			
			mApp.setOffline(true);
			
			// From local storage, in place of what the server sent
			mResString = null;
			try {
				FileInputStream fis = mApp.getApplicationContext().openFileInput(Constants.INTERNAL_CONFIG);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line = null;
				while ((line = reader.readLine()) != null) {
					mResString = mResString+line;
				}
				reader.close();
				fis.close();
			} catch (Exception e) {
				mApp.setDownloadingConfig(false);
				throw new NoInternetException();
			}
			
		} else {
			
			// From http, we save it to local internal storage
			FileOutputStream fos = mApp.getApplicationContext().openFileOutput(Constants.INTERNAL_CONFIG,Context.MODE_PRIVATE);
			fos.write(mResString.getBytes());
			fos.close();
			
			mApp.setOffline(false);
		}
		
		// Content read from local storage starts with "null" from the initial null value
		if(mResString.startsWith("null{"))
			mResString = mResString.substring(4);
		
		try {
			JSONObject jsonObject = new JSONObject(mResString);
			
			minVersion = new Version(jsonObject.optJSONObject("version").optString("min_suport"));
			maxVersion = new Version(jsonObject.optJSONObject("version").optString("number")); 
			
			// stations
			JSONArray stations = jsonObject.optJSONArray("stations");
			for(int i=0; i<stations.length(); i++) {
	
				// Create estacion in DB
				Dao<Estacion, Integer> mEstacionDao = TuMeteoApp.getInstance().
	    				getDbHelper().getDao(Estacion.class);
				Estacion estacion = new Estacion(stations.getJSONObject(i));
				mEstacionDao.createIfNotExists(estacion);
				
				
				estaciones.add(estacion);
	
			}
			mApp.setmEstaciones(estaciones);
			// stations end
			
			// Pics
			JSONObject pics =  jsonObject.optJSONObject("pics");
			if(pics.optJSONObject("feed").optString("status").equals("OK")) {
				JSONArray mTweets = pics.optJSONObject("feed").optJSONArray("tweets");
				if(mTweets != null && mTweets.length() != 0) {
					for (int i=0; i< mTweets.length(); i++){
						Tweet mTweet = new Tweet(mTweets.getJSONObject(i));
						mTweetList.add(mTweet);
						mTweetDao.createIfNotExists(mTweet);
					}
				} else {
					mTweetList = (ArrayList<Tweet>) mTweetDao.queryForAll();
				}
				mApp.setmTweetList(mTweetList);
				
				// Refresh time pics
				Constants.PICS_REFRESH_TIME = pics.optInt("refreshTime");
			}
			// Pics end
			
			// Weather Data
			JSONObject weatherData =  jsonObject.optJSONObject("weatherData");	
			
			// Refresh weather data
			Constants.WEATHER_DATA_REFRESH_TIME = weatherData.optInt("refreshTime");
			
			// Prevision Completa
			if(weatherData.optJSONObject("forecast").optString("status").equals("OK")) {
				JSONArray predicciones = weatherData.optJSONObject("forecast")
						.optJSONArray("predicciones");
				if(predicciones != null) {
					for (int i=0; i< predicciones.length(); i++){
						JSONObject item = predicciones.getJSONObject(i);
						mPrevs.put(item.optString("when"), new Prevision(item.optString("when"), item));
					}
				}
				mApp.setPrevisionCompleta(mPrevs);
			}
			
			
			// TiempoEnVivo list
			JSONObject liveWeatherFeed =  
					jsonObject.optJSONObject("liveWeatherFeed").optJSONObject("feed");	
			
			// Ruta Meteorologo
			Constants.RUTA_METEOROLOGO = 
					jsonObject.optJSONObject("liveWeatherFeed").optString
					("pic", "ruta-a-foto-de-metorologo"); 
			
			if(liveWeatherFeed.optString("status").equals("OK")) {
				JSONArray mTweets = liveWeatherFeed.optJSONArray("tweets");
				if(mTweets != null) {
					for (int i=0; i< mTweets.length(); i++){
						JSONObject mObj = mTweets.getJSONObject(i);
						
						TiempoEnVivo mTweet = new TiempoEnVivo(mObj);
						TiempoEnVivo mTweetFromDatabase = mDao.queryBuilder().where().eq("id",mTweet.getId()).queryForFirst(); 
						if (mTweetFromDatabase!=null) {
							mTiempoEnVivoList.add(mTweetFromDatabase);
						} else {
							mTiempoEnVivoList.add(mTweet); 
						}
					}
					
					// Clean old Tweets
					List<TiempoEnVivo> tiempoEnVivoEnDB = mDao.queryForAll();
					
					// Clean Tweets that don't exists
					DeleteBuilder<TiempoEnVivo, Integer> mDeleteBuilder = mDao.deleteBuilder();
					for(TiempoEnVivo ttv : tiempoEnVivoEnDB) {
						if(!mTiempoEnVivoList.contains(ttv)) {
							mDeleteBuilder.clear();
							mDeleteBuilder.where().eq("id",ttv.getId());
							mDeleteBuilder.delete();
						}
					}
					
					// Insert news from internet
					for(TiempoEnVivo tev : mTiempoEnVivoList) {
						if(!tiempoEnVivoEnDB.contains(tev))
							mDao.create(tev);
					}
				}
				
				mApp.setmTiempoEnVivoList((ArrayList<TiempoEnVivo>) mDao.queryBuilder()
						.orderBy("mDateInMillis", false)
						.query());
			}
			// TiempoEnVivo end
			
			// Others
			Constants.URL_BASE = jsonObject.optString("server");
			Constants.URL_PUSH_REGISTER = jsonObject.optString
					("notificationURL", Constants.URL_PUSH_REGISTER);
			
			// URLs
			JSONObject updateURLs =  jsonObject.optJSONObject("updateURLs");
			Constants.URL_PREVISION = updateURLs.optString("forecast");
			Constants.URL_METEO = updateURLs.optString("weather");
			Constants.URL_HISTORICO = updateURLs.optString("historic");
			Constants.URL_TIEMPO_EN_VIVO = updateURLs.optString("liveWeatherFeed");
			Constants.URL_TWEET = updateURLs.optString("picsFeed");
			
			// Save sharedPreferences
			Constants.saveConstantsToSavedPreferences(mApp);
			
			mApp.setLastTimeWeatherExecuted(System.currentTimeMillis());
			mApp.setLastTimePicsExecuted(System.currentTimeMillis());
			mApp.setLastTimePrevisionExecuted(System.currentTimeMillis());
			mApp.setLastTimeWeekExecuted(System.currentTimeMillis());
			
		} catch (JSONException e) {			
			mApp.setDownloadingConfig(false);
			throw new NoInternetException();
		}
		
		mApp.setDownloadingConfig(false);
		return new Pair<Version, Version>(minVersion, maxVersion);
	}
	
	/**
	 * Registra el dispositivo para notificaciones Push,
	 * obtiene el hash del dispositivo
	 * 
	 * @param device Identificador del dispositivo obtenido al registrar la aplicación
	 * @return Hash del dispositivo con el que se se registro 
	 * @throws Exception La excepción de comunicación producida
	 */
	public static String registerPushDevice(String device) throws Exception {
		
		BufferedReader reader = null;
	    String url = Constants.URL_PUSH_REGISTER + "?disp="+device+"&ciudad="+Constants.ID_CIUDAD;
	    String hash = "";
	    
	    HttpPost httppost = new HttpPost(url);

	    // Execute HTTP Post Request
	    StringBuilder sb = new StringBuilder();
	    try {
	        
	    	DefaultHttpClient httpclient = DownloaderHelper.createClient();        
	        HttpResponse response = httpclient.execute(httppost);

	        InputStream is = response.getEntity().getContent();

	        reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	        String line = null;
	        while ((line = reader.readLine()) != null){
	            sb.append(line + "\n");
	        }
	        is.close();
	        reader.close();
	        if(sb.toString() != null) {
	        	JSONObject jsonObject = new JSONObject(sb.toString());
	        	hash = jsonObject.optString("hash");
	        }
	    } catch (ClientProtocolException e) {
	        throw new NoInternetException();
	    } catch (IOException e) {
	    	throw new NoInternetException();
	    }
	    
	    return hash;
	}
	
	/**
	 * Registra que el usuario ha establecido un intervalo de tiempo en el cual la 
	 * aplicación no enviará notificaciones Push
	 * 
	 * @param desde Tiempo desde el cual comienza el silencio
	 * @param hasta Tiempo hasta el cual dura el silencio
	 * @return Estado devuelto por el servidor
	 * @throws Exception La excepción de comunicación producida
	 */
	public static String setSilencio(String desde, String hasta) throws Exception {
		
		BufferedReader reader = null;
	    String url = Constants.URL_PUSH_REGISTER + "?hash="+Constants.DEVICE_HASH +
	    		"&from="+desde+"&to="+hasta;
	    String ret = "KO";
	    
	    HttpPost httppost = new HttpPost(url);

	    // Execute HTTP Post Request
	    StringBuilder sb = new StringBuilder();
	    try {
	        
	    	DefaultHttpClient httpclient = DownloaderHelper.createClient();        
	        HttpResponse response = httpclient.execute(httppost);

	        InputStream is = response.getEntity().getContent();

	        reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	        String line = null;
	        while ((line = reader.readLine()) != null){
	            sb.append(line + "\n");
	        }
	        is.close();
	        reader.close();
	        if(sb.toString() != null) {
	        	JSONObject jsonObject = new JSONObject(sb.toString());
	        	ret = jsonObject.optString("status");
	        }
	    } catch (ClientProtocolException e) {
	        throw new NoInternetException();
	    } catch (IOException e) {
	    	throw new NoInternetException();
	    }
	    
	    return ret;
	}
	
	/**
	 * Crea un cliente HTTP
	 * 
	 * @return Cliente HTTP con el timeout correspondiente
	 */
	private static DefaultHttpClient createClient() {

	    BasicHttpParams params = new BasicHttpParams();

	    HttpConnectionParams.setConnectionTimeout(params, 30000);
	    HttpConnectionParams.setSoTimeout(params, 30000);

	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(
	            new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

	    ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
	            schemeRegistry);

	    DefaultHttpClient httpclient = new DefaultHttpClient(cm, params);
	        
	    return httpclient;
	}
    
	/**
	 * Obtiene el contenido de una url, descifrándolo si no es JSON en claro
	 * @param url
	 * @return String contenido de la url
	 * @throws Exception
	 */
    private static String getContentsOfURL(String url) throws Exception {
    	
		URL mUrl = new URL(url);
        URLConnection con = mUrl.openConnection();
        con.setConnectTimeout(2000);
        con.setReadTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        String output = new String();
        
        while ((inputLine = in.readLine()) != null) 
           output += inputLine;

        in.close();
        
        // if json not encripted
		if(!output.startsWith("{\"version\":{\"") && 
				!output.startsWith("{\"location\":") && 
				!output.startsWith("{\"status\":\"OK\"") ) {
			
			output = CipherHelper.decrypt(output);
		}
        
		return output;
    }
    
    static String convertStreamToString(java.io.InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
	
}
