/*
 * Holds the app's settings: server URLs, the live-weather hashtag, refresh intervals, unit codes,
 * default coordinates and the push sender ID. The sender ID is picked from the build level when
 * the class loads. The mutable fields can be saved to, and reloaded from, a private
 * SharedPreferences file named after this class. That lets another component, such as a service
 * started on its own, see the values saved earlier.
 */
package com.evratec.tumeteo;

import android.content.Context;
import android.content.SharedPreferences;

public class Constants {
	
	public static final String INTERNAL_CONFIG = "config.json";
	public static final String INTERNAL_STATION = "station.json";
		
	public static final String SENDER_ID_PRE = "SENDER_ID_PRE_PLACEHOLDER";
	public static final String SENDER_ID_PRO = "SENDER_ID_PRO_PLACEHOLDER";
    
    /**A medida que se va evolucionando la app se mantendran dos versiones diferentes, la de desarrollo (PREPRODUCTION) y la final (PRODUCTION)**/
    public enum BuildLevel{Preproduction, Production};
    /**
     * Only this constant decides which sender ID is used.
     */
    public static final BuildLevel buildLevel = BuildLevel.Production; //<---MODIFICAR PARA GENERAR UNA U OTRA VERSION
    
    /**
     * With buildLevel set to Production this takes SENDER_ID_PRO; any other level takes
     * SENDER_ID_PRE.
     */
    public static final String SENDER_ID = (buildLevel == BuildLevel.Production)?SENDER_ID_PRO:SENDER_ID_PRE;
    
    
    public static String TIEMPO_EN_VIVO_HASHTAG = "MAD";
	
	public static final String URL_JSON_CONFIGURACION = "http://files.example/weather-01/configv2_AND_MAD.json";
	/**
	 * 10*60 gives 600 seconds.
	 */
	public static int WEATHER_DATA_REFRESH_TIME = 10*60;//segundos
	public static int PICS_REFRESH_TIME = 60*60;//segundos
	
	public static String URL_BASE = "http://files.example/weather-01";
	/**
	 * Concatenated once when the class loads, giving "/picsFeedMAD". Changing
	 * TIEMPO_EN_VIVO_HASHTAG later does not update this field; only a restore replaces it.
	 */
	public static String URL_TWEET = "/picsFeed"+TIEMPO_EN_VIVO_HASHTAG;
	public static String URL_METEO = "/";
	public static String URL_TIEMPO_EN_VIVO = "/tiempoEnVivo"+TIEMPO_EN_VIVO_HASHTAG;
	public static String URL_HISTORICO = "/";
	public static String URL_PREVISION = "/";
	public static String URL_PUSH_REGISTER = "http://push.example/notificador.php";
	public static final int TEMP_F = 0;
	public static final int TEMP_C = 1;
	
	public static final int DISTANCE_MILLES = 0;
	public static final int DISTANCE_KM = 1;
	
	public static final int SPEED_MPH = 0;
	public static final int SPEED_KMH = 1;
	
	public static final int SILENCE_OFF = 0;
	public static final int SILENCE_ON = 1;
	
	public static String RUTA_METEOROLOGO = "ruta-a-foto-de-metorologo";
	
	public static final String DEFAULT_LAT = "40.48";
	public static final String DEFAULT_LNG = "-3.72";
	
	/**
	 * Stays null until something assigns it or a restore finds a saved value.
	 */
	public static String DEVICE_HASH;
	
	public static final String ID_CIUDAD = "ESMAD2800000028035D";
	
	public static final String CIUDAD = "ciudad=";
	public static final String COORDENADAS = "coord=";
	public static final String HASHTAG = "hashtag=";
	
	/**
	 * Writes the hashtag, the seven URLs and the device hash under fixed keys. Those keys must
	 * match the ones read in restoreConstantsFromSavedPreferences.
	 */
	public static void saveConstantsToSavedPreferences(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(Constants.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("hashtag", TIEMPO_EN_VIVO_HASHTAG);
		editor.putString("urlBase", URL_BASE);
		editor.putString("urlTweet", URL_TWEET);
		editor.putString("urlMeteo", URL_METEO);
		editor.putString("urlTv", URL_TIEMPO_EN_VIVO);
		editor.putString("urlHistorico", URL_HISTORICO);
		editor.putString("urlPrev", URL_PREVISION);
		editor.putString("urlPush", URL_PUSH_REGISTER);
		editor.putString("deviceHash", DEVICE_HASH);
		
		// commit writes synchronously, and its boolean result is ignored here.
		editor.commit();
	}
	
	/**
	 * Each read falls back to the field's current value, so a key that was never saved leaves its
	 * in-code default. The restored URLs carry whatever hashtag suffix was saved with them.
	 */
	public static void restoreConstantsFromSavedPreferences(Context ctx){
		SharedPreferences prefs = ctx.getSharedPreferences(Constants.class.getSimpleName(), Context.MODE_PRIVATE);
		URL_BASE = prefs.getString("urlBase", URL_BASE);
		URL_TWEET = prefs.getString("urlTweet", URL_TWEET);
		URL_METEO = prefs.getString("urlMeteo", URL_METEO);
		URL_TIEMPO_EN_VIVO = prefs.getString("urlTv", URL_TIEMPO_EN_VIVO);
		URL_HISTORICO = prefs.getString("urlHistorico", URL_HISTORICO);
		URL_PREVISION = prefs.getString("urlPrev", URL_PREVISION);
		URL_PUSH_REGISTER = prefs.getString("urlPush", URL_PUSH_REGISTER);
		TIEMPO_EN_VIVO_HASHTAG = prefs.getString("hashtag", TIEMPO_EN_VIVO_HASHTAG);
		DEVICE_HASH = prefs.getString("deviceHash", DEVICE_HASH);
	}
}
