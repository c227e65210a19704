/*
 * Holds process-wide state as the Android Application: onCreate stores a static instance, opens
 * the ORMLite database helper and loads the unit and silence settings from SharedPreferences.
 * Screens then read and write cached forecasts, tweet lists and stations through getters and
 * setters, and call the formatting methods, which convert raw strings to the chosen units. Every
 * setter for a setting writes to the same preferences file, named Constants.ID_CIUDAD.
 * getmTiempoActual, setTweetsRead and getmEstaciones use mDbHelper directly, so they need onCreate
 * to have run first; getDbHelper and getLastTiempoActual create the helper if it is missing.
 */
package com.evratec.tumeteo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.evratec.tumeteo.database.DatabaseHelper;
import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.datamodel.Historico;
import com.evratec.tumeteo.datamodel.Prevision;
import com.evratec.tumeteo.datamodel.TiempoActual;
import com.evratec.tumeteo.datamodel.TiempoEnVivo;
import com.evratec.tumeteo.datamodel.Tweet;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate, and sends crash reports to formUri.
 */
@ReportsCrashes( formKey = "",
		formUri = "http://crashreports.example/andCrashReporterMAD.php" ) 
public class TuMeteoApp extends Application {
	// Time
	private long lastTimePicsExecuted;
	/**
	 * Fetch timestamps are only stored and returned here and stay 0 until a setter is called.
	 */
	private long lastTimeWeatherExecuted;
	private long lastTimePrevisionExecuted;
	private long lastTimeWeekExecuted;
	
	//When was the application set in offline mode
	private boolean isOffline = true;
	/**
	 * Starts in offline mode with a timestamp of 0, which means it has never gone offline.
	 */
	private long lastTimeWasOffline = 0;
	
	//Unidades
	private int speedUnit = Constants.SPEED_KMH;
	/**
	 * Unit defaults used until restorePreferences replaces them with saved values.
	 */
	private int tempUnit = Constants.TEMP_C;
	private int distanceUnit = Constants.DISTANCE_KM;
	
	//Silencio
	private String startTime;
	/**
	 * Silence window bounds stay null until they are saved, because restorePreferences reads them
	 * with a null default.
	 */
	private String endTime;
	private int silence;
	
	private boolean isDownloadingConfig = false;
	
	//Preferences
	private transient SharedPreferences prefs;
	
	public boolean isDownloadingConfig() {
		return isDownloadingConfig;
	}

	public void setDownloadingConfig(boolean isDownloadingConfig) {
		this.isDownloadingConfig = isDownloadingConfig;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
		// The time is recorded only when going offline, so going back online keeps the last
		// offline moment.
		if (isOffline)
			lastTimeWasOffline = System.currentTimeMillis();
	}

	public long getLastTimeWasOffline() {
		return lastTimeWasOffline;
	}

	public void setLastTimeWasOffline(long lastTimeWasOffline) {
		this.lastTimeWasOffline = lastTimeWasOffline;
	}

	private ArrayList<Tweet> mTweetList;
	private ArrayList<TiempoEnVivo> mTiempoEnVivoList;
	private ArrayList<Estacion> mEstaciones;

	private Prevision mHoy;
	private Prevision mManaña;
	private Prevision mSemana;
	private TiempoActual mTiempoActual;
	private Historico mHistorico;
	
	private DatabaseHelper mDbHelper;
	
	private transient OnRefreshTiempoEnVivo mCallback;
	private transient boolean shouldMarkNewTweets;
	
	public static interface OnRefreshTiempoEnVivo{
		public void onNewNotification();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// instance is set after ACRA starts, so getInstance returns null until this point.
		ACRA.init(this);
		instance = this;
		mTweetList = new ArrayList<Tweet>();
		mTiempoEnVivoList = new ArrayList<TiempoEnVivo>();
		
		// Reading preferences after the helper is created leaves the app ready for both database
		// and unit calls once onCreate returns.
		mDbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		
		//Leo las preferencias del usuario
		restorePreferences(this);
		
	}
	/**
	 * Static, so one visibility flag is shared by every activity that reports resume and pause.
	 */
	private static boolean activityVisible;
	
	public boolean isActivityVisible() {
	    return activityVisible;
	}

	public void activityResumed() {
	    activityVisible = true;
	}

	public void activityPaused() {
	    activityVisible = false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	public DatabaseHelper getDbHelper() {
		// Creates the helper again if it was cleared, for example by setDbHelper(null).
		if (mDbHelper == null){
			mDbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mDbHelper;
	}
	
	public void setDbHelper(DatabaseHelper databaseHelper){
		mDbHelper = databaseHelper;
	}

	private static TuMeteoApp instance;
	
	public static TuMeteoApp getInstance() {
		return instance;
	}

	public Prevision getmSemana() {
		return mSemana;
	}

	public void setmSemana(Prevision mSemana) {
		this.mSemana = mSemana;
	}
	public void setmHoy(Prevision mHoy) {
		this.mHoy = mHoy;
	}

	public void setmManaña(Prevision mManaña) {
		this.mManaña = mManaña;
	}
	
	public Prevision getmHoy() {
		return mHoy;
	}

	public Prevision getmManaña() {
		return mManaña;
	}

	public ArrayList<Tweet> getmTweetList() {
		return mTweetList;
	}

	public ArrayList<TiempoEnVivo> getmTiempoEnVivoList() {
		return mTiempoEnVivoList;
	}

	public TiempoActual getmTiempoActual() {
		try {
			// se establece el criterio de ordenación
			Dao<TiempoActual, Integer> dao = mDbHelper.getDao(TiempoActual.class);
			mTiempoActual = dao.queryBuilder()
					.orderBy("captureDate", false)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return mTiempoActual;
	}

	public Historico getmHistorico() {
		return mHistorico;
	}

	public void setmHistorico(Historico mHistorico) {
		this.mHistorico = mHistorico;
	}

	public void setmTweetList(ArrayList<Tweet> mTweetList) {
		this.mTweetList = mTweetList;
	}

	public void setmTiempoEnVivoList(ArrayList<TiempoEnVivo> list) {
		this.mTiempoEnVivoList = list;
	}

	public void setmTiempoActual(TiempoActual mTiempoActual) {
		this.mTiempoActual = mTiempoActual;
	}
	
	public void setTweetsRead(){
		// RuntimeExceptionDao reports database errors as unchecked exceptions, so a failed update
		// stops the loop. Rows updated before that stay marked read.
		RuntimeExceptionDao<TiempoEnVivo, Integer> mDao = mDbHelper.getTiempoEnVivoRuntimeDao();
		if (mTiempoEnVivoList != null){
			for (TiempoEnVivo tiempoEnVivo : mTiempoEnVivoList) {
				tiempoEnVivo.setRead(true);
				mDao.update(tiempoEnVivo);
			}
		}
	}
	
	public int getDefaultSpeedUnit(){
		return speedUnit;
	}
	
	public int getDefaultTempUnit(){		
		return tempUnit;
	}
	
	public String getDefaultTempUnitString(Context ctx){
		// Any unit other than TEMP_C is shown as Fahrenheit.
		return (tempUnit == Constants.TEMP_C) ? ctx.getString(R.string.celsius) : ctx.getString(R.string.Fahrenheit); 
	}
	
	public void setDefaultSpeedUnit(Context ctx, int speedUnit){
		this.speedUnit = speedUnit;
		savePreferences(ctx, "speedUnit", speedUnit);
	}
	
	public void setDefaultTempUnit(Context ctx, int tempUnit){
		this.tempUnit = tempUnit;
		savePreferences(ctx, "tempUnit", tempUnit);
	}
	
	public void setDefaultDistanceUnit(Context ctx, int distanceUnit){
		this.distanceUnit = distanceUnit;
		savePreferences(ctx, "distanceUnit", distanceUnit);
	}
	
	public void setSilenceOnOff(Context ctx, int silence){
		this.silence = silence;
		savePreferences(ctx, "silenceOnOff", silence);
	}
	
	public int getSilenceOnOff(){
		return this.silence;
	}
	
	public int getDefaultDistanceUnit(){
		return distanceUnit;
	}
	
	public String getTemperatureInCurrentPreference(Context ctx, String temp){
		String s;
		if (tempUnit == Constants.TEMP_C){
			// Celsius input is not converted, only given a comma decimal separator, e.g. "21.5"
			// becomes "21,5" plus the celsius string.
			s = String.valueOf(temp.replace(".", ","))+ctx.getString(R.string.celsius); 
		}else{
			Double doubleTemp = Double.parseDouble(temp);
			// F = C*9/5 + 32, e.g. "20" gives 68.0, shown as "68,0" plus the Fahrenheit string. A
			// non-numeric temp throws NumberFormatException.
			Double doubleTempInFahrenheit = (doubleTemp*9/5) + 32;
			s = String.valueOf(doubleTempInFahrenheit).replace(".", ",")+ctx.getString(R.string.Fahrenheit);
		}
		return s;
	}
	
	public String getSpeedInCurrentPreference(Context ctx, String speed){
		String s;
		if (speedUnit == Constants.SPEED_KMH){
			// In km/h the input string is shown as given, dot included, unlike the temperature
			// formatting.
			s = String.valueOf(speed) + " " + ctx.getString(R.string.km_h); 
		}else{
			double doubleSpeed = Double.parseDouble(speed);
			double doubleSpeedInMPH = doubleSpeed * 0.6214;
			// Rounds to two decimals, e.g. 10 km/h * 0.6214 = 6.214, then round(621.4)/100 = 6.21.
			doubleSpeedInMPH = Math.round(doubleSpeedInMPH * 100.0)/ 100.0;
			s = String.valueOf(doubleSpeedInMPH) + " " + ctx.getString(R.string.mph);
		}
		return s;
	}
	
	public String getTemperatureInCurrentPreferenceWithoutUnits(String temp){
		if (tempUnit != Constants.TEMP_C){
			Double doubleTemp = Double.parseDouble(temp);
			Double doubleTempInFahrenheit = (doubleTemp*9/5) + 32;
			// No comma replacement here, so the result keeps the dot, e.g. "20" becomes "68.0".
			temp = String.valueOf(doubleTempInFahrenheit);
		}
		return temp;
	}
	
	public String getSpeedInCurrentPreferenceWithoutUnits(String speed){
		if (speedUnit != Constants.SPEED_KMH){
			double doubleSpeed = Double.parseDouble(speed);
			double doubleSpeedInMPH = doubleSpeed * 0.6214;
			speed = String.valueOf(Math.round(doubleSpeedInMPH * 100.0)/ 100.0);
		}
		return speed;
	}
	
	public String getDistanceInCurrentPreference(Context ctx, String distance, boolean withUnits){
		String s;
		if (distanceUnit == Constants.DISTANCE_KM){
			String units = (withUnits) ? " "+ctx.getString(R.string.kilometer) : "";
			s = String.valueOf(distance) + units; 
		}else{
			double doubleDistance = Double.parseDouble(distance);
			// Divides kilometres by 1.609344 and truncates, e.g. "10" gives 6.21, which becomes 6.
			// The suffix is " m" in this branch.
			int distInMilles = (int) (doubleDistance/1.609344f);
			String units = (withUnits) ? " m" : "";
			s = String.valueOf(distInMilles) + units; 
		}
		return s;
	}
	
	public  void savePreferences(Context ctx, String key, int value) {
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}
	
	public void restorePreferences(Context ctx){
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		
		// Preferences are stored in a private file and restored when application
		// starts.
		speedUnit = prefs.getInt("speedUnit", Constants.SPEED_KMH);
		tempUnit = prefs.getInt("tempUnit", Constants.TEMP_C);
		distanceUnit = prefs.getInt("distanceUnit", Constants.DISTANCE_KM);
		
		silence = prefs.getInt("silenceOnOff", Constants.SILENCE_OFF);
		startTime= prefs.getString("silenceStartTime", null); 
		endTime = prefs.getString("silenceEndTime", null); 
	}
	
	public void setCallback(OnRefreshTiempoEnVivo callback){
		mCallback = callback;
	}
	
	public void refreshTiempoEnVivo(){
		// Only one listener is held; setCallback replaces it, and with none set the notification
		// is dropped.
		if (mCallback != null)
			mCallback.onNewNotification();
	}

	public void setShouldMarkNewTweets(boolean b) {
		shouldMarkNewTweets = b;		
	}
	
	public boolean getShouldMarkNewTweets(){
		return shouldMarkNewTweets;
	}
	
	public void saveLocationToSavedPreferences(Context ctx, LatLng loc){
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		try {
			// Two separate edits, each committed. A null loc throws before the first commit and
			// the exception is swallowed, so nothing is saved.
			prefs.edit().putString("lat", String.valueOf(loc.latitude)).commit();
			prefs.edit().putString("lng", String.valueOf(loc.longitude)).commit();
		} catch (Exception e) {
		}
	}
	
	public LatLng restoreLocationFromSavedPreferences(Context ctx){
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		LatLng loc;
		try {
			// Coordinates are stored as strings. If a saved string cannot be parsed, both values
			// fall back to the default location.
			double lat = Double.parseDouble(prefs.getString("lat", Constants.DEFAULT_LAT));
			double lng = Double.parseDouble(prefs.getString("lng", Constants.DEFAULT_LNG));
			loc = new LatLng(lat, lng);
		} catch (Exception e) {
			loc = new LatLng(Double.parseDouble(Constants.DEFAULT_LAT), Double.parseDouble(Constants.DEFAULT_LNG));
		}
		return loc;
	}

	public void setPrevisionCompleta(
			HashMap<String, Prevision> para) {
		// A key missing from the map sets that forecast to null.
		mHoy = para.get("today");
		mManaña = para.get("tomorrow");
		mSemana = para.get("week");		
	}
	
	public Estacion getEstacionMasCercana(LatLng posicionActual){
		// TreeMap keeps keys in ascending order, so firstKey is the smallest distance. Stations at
		// exactly equal distance share a key, and the one put later replaces the earlier.
		TreeMap<Double, Estacion> dicDistancias = new TreeMap<Double, Estacion>();
		for (Estacion est : getmEstaciones()){
			Double dist = distance(posicionActual.latitude, posicionActual.longitude, est.getLat(), est.getLng());
			dicDistancias.put(dist, est);
		}
		// Returns null when there are no stations.
		return (!dicDistancias.isEmpty()) ? dicDistancias.get(dicDistancias.firstKey()) : null; 
	}
	
	public int getDistanceFromNearestStation(LatLng posicionActual){
		TreeMap<Double, Estacion> dicDistancias = new TreeMap<Double, Estacion>();
		// A null position or an empty station list yields 1.
		if (posicionActual != null){
			for (Estacion est : getmEstaciones()){
				Double dist = distance(posicionActual.latitude, posicionActual.longitude, est.getLat(), est.getLng());
				dicDistancias.put(dist, est);
			}
			if (dicDistancias.isEmpty())
				return 1;
			Double dist = dicDistancias.firstKey();		
			// Truncates kilometres to an int and raises 0 to 1, e.g. 0.4 gives 1 and 3.9 gives 3.
			int ret = dist.intValue();
			return (ret == 0) ? 1 : ret;
		}
		return 1;
	}
	
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		// Spherical law of cosines gives the central angle between the points.
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// Converts the angle in degrees to nautical miles (60 per degree), then to statute miles
		// (1.1515), then to kilometres (1.609344). Two points one degree of latitude apart on one
		// meridian give 60 * 1.1515 * 1.609344, about 111.2 km.
		dist = dist * 60 * 1.1515;
	    dist = dist * 1.609344;
		return dist;
	}
	
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	public ArrayList<Estacion> getmEstaciones() {
		// Loads all stations from the database once and caches them. A failed query leaves the
		// field null, so the next call tries again; setmEstaciones replaces the cache.
		if (mEstaciones == null){
			try {
				final Dao<Estacion, String> mDao = mDbHelper.getDao(Estacion.class);
				mEstaciones = (ArrayList<Estacion>) mDao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mEstaciones;
	}

	public void setmEstaciones(ArrayList<Estacion> mEstaciones) {
		this.mEstaciones = mEstaciones;
	}

	public long getLastTimePicsExecuted() {
		return lastTimePicsExecuted;
	}

	public void setLastTimePicsExecuted(long lastTimePicsExecuted) {
		this.lastTimePicsExecuted = lastTimePicsExecuted;
	}

	public long getLastTimeWeatherExecuted() {
		return lastTimeWeatherExecuted;
	}

	public void setLastTimeWeatherExecuted(long lastTimeWeatherExecuted) {
		this.lastTimeWeatherExecuted = lastTimeWeatherExecuted;
	}

	public long getLastTimePrevisionExecuted() {
		return lastTimePrevisionExecuted;
	}

	public void setLastTimePrevisionExecuted(long lastTimePrevisionExecuted) {
		this.lastTimePrevisionExecuted = lastTimePrevisionExecuted;
	}

	public long getLastTimeWeekExecuted() {
		return lastTimeWeekExecuted;
	}

	public void setLastTimeWeekExecuted(long lastTimeWeekExecuted) {
		this.lastTimeWeekExecuted = lastTimeWeekExecuted;
	}

	public TiempoActual getLastTiempoActual(){
		TiempoActual tiempoyCaptura = null;
		
		try {
			// Same newest-by-captureDate query as getmTiempoActual, but it does not touch the
			// cached field and returns null on error.
			Dao<TiempoActual, ?> mDao = getDbHelper().getDao(TiempoActual.class);
			tiempoyCaptura = mDao.queryBuilder()
					.orderBy("captureDate", false).queryForFirst();
		} catch (SQLException e) { e.printStackTrace();	}
		return tiempoyCaptura;
	}

	public void setSilenceStartTime(Context ctx, String startTime) {
		this.startTime = startTime;
		// Saved under "silenceStartTime", the key restorePreferences reads back.
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("silenceStartTime", startTime);
		editor.commit();
	}

	public void setSilenceEndTime(Context ctx, String endTime) {
		this.endTime = endTime;
		prefs = ctx.getSharedPreferences(Constants.ID_CIUDAD, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("silenceEndTime", endTime);
		editor.commit();
	}

	public Pair<String, String> getSilenceTimes() {
		// Builds a new Pair on each call; either side may be null if that time was never saved.
		return new Pair<String, String>(startTime, endTime);
	}
}
