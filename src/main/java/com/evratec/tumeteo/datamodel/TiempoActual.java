/*
 * Holds one current-weather observation that is both an ORMLite table row and a value built from
 * JSON. Every measurement is kept as a string. The no-argument constructor lets ORMLite create
 * instances when reading rows. The JSON constructor fills the fields and adjusts a few of them:
 * wind speed loses its decimals, and empty precipitation becomes "0.0". The database assigns the
 * id on insert, and captureDate records when the object was created.
 */
package com.evratec.tumeteo.datamodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class TiempoActual implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database when the row is inserted.
	 */
	@DatabaseField(generatedId = true)
    int id;
	
	@DatabaseField
	Date captureDate = new Date();
	
	@DatabaseField
	String temperatura;
	
	@DatabaseField
	String ptoRocio;
	
	@DatabaseField
	String vientoVelocidad;
	
	@DatabaseField
	String vientoDireccion;
	
	@DatabaseField
	String viendoGrados;
	
	@DatabaseField
	String humedad;
	
	@DatabaseField
	String pAtmosferica;
	
	@DatabaseField
	String sensacionTermica;
	
	@DatabaseField
	String visibilidad;
	
	@DatabaseField
	String precipitacion;
	
	@DatabaseField
	String icono;
	
	@DatabaseField
	String wx;
	
	@DatabaseField
	String uvi;
	
	@DatabaseField
	String snow;
	
	@DatabaseField
	String windchill;
	
	@DatabaseField
	String amanece;
	
	@DatabaseField
	String anochece;
	
	@DatabaseField
	String percentIlluminated;
	
	@DatabaseField
	String weatherIcon;

	public TiempoActual() {}
	
	public TiempoActual(JSONObject mTiempoActual) {
		temperatura = mTiempoActual.optString("temperatura");
		ptoRocio = mTiempoActual.optString("pto_rocio");
		
		JSONObject viento = mTiempoActual.optJSONObject("viento");
		// Without a viento object, the three wind fields stay null.
		if(viento != null) {
			vientoVelocidad = viento.optString("velocidad", "0");
			// The speed is truncated, not rounded, so "12.7" becomes "12". A missing key gives
			// "0".
			if(vientoVelocidad.contains(".")) vientoVelocidad = vientoVelocidad.split("\\.")[0];
			vientoDireccion = viento.optString("direccion", "0");
			
			viendoGrados = viento.optString("grados", "0");
		}
		
		humedad = mTiempoActual.optString("humedad");
		
		pAtmosferica = mTiempoActual.optString("presion_atmosferica");
		
		sensacionTermica = mTiempoActual.optString("sensacion_termica");
		
		visibilidad = mTiempoActual.optString("visibilidad");
		
		precipitacion = mTiempoActual.optString("precipitacion");
		// An empty or missing value becomes "0.0", so the getter never returns an empty string for
		// precipitation.
		if(precipitacion.equals("")) precipitacion = "0.0";
		
		icono = mTiempoActual.optString("icono");
		
		wx = mTiempoActual.optString("wx");
		
		uvi = mTiempoActual.optString("uvi");
		
		snow = mTiempoActual.optString("snow");
		
		windchill = mTiempoActual.optString("windchill");
		
		amanece = mTiempoActual.optString("amanece");
		
		anochece = mTiempoActual.optString("anochece");
		
		percentIlluminated = mTiempoActual.optString("percentIlluminated");
		
		weatherIcon = mTiempoActual.optString("weatherIcon");
		
	}

	public String getTemperatura() {
		return temperatura;
	}

	public String getPtoRocio() {
		return ptoRocio;
	}

	public String getVientoVelocidad() {
		return vientoVelocidad;
	}

	public String getVientoDireccion() {
		return vientoDireccion;
	}

	public String getViendoGrados() {
		// Both a Java null (no wind object, or a row without the value) and the text "null" come
		// back as "0".
		return (viendoGrados == null || viendoGrados.equals("null"))?"0":viendoGrados;
	}

	public String getHumedad() {
		return humedad;
	}

	public String getpAtmosferica() {
		return pAtmosferica;
	}

	public String getSensacionTermica() {
		return sensacionTermica;
	}

	public String getVisibilidad() {
		return visibilidad;
	}

	public String getPrecipitacion() {
		return precipitacion;
	}

	public String getIcono() {
		return icono;
	}

	public String getWx() {
		return wx;
	}

	public String getUvi() {
		return uvi;
	}

	public String getSnow() {
		return snow;
	}

	public String getWindchill() {
		return windchill;
	}

	public String getAmanece() {
		return amanece;
	}

	public String getAnochece() {
		return anochece;
	}

	public String getPercentIlluminated() {
		return percentIlluminated;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}
}
