/*
 * Holds four historical values (max, min, rain and wind) read as strings from a JSON object, and
 * any missing key becomes an empty string.
 */
package com.evratec.tumeteo.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

public class Historico implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	String tMax, tMin, lluvia, viento;

	public Historico(JSONObject mJson) {
		tMax = mJson.optString("max");
		tMin = mJson.optString("min");
		lluvia = mJson.optString("rain");
		viento = mJson.optString("wind");
	}

	public String gettMax() {
		return tMax;
	}

	public String gettMin() {
		return tMin;
	}

	public String getLluvia() {
		return lluvia;
	}

	public String getViento() {
		return viento;
	}
}
