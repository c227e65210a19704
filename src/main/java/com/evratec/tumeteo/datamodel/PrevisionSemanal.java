/*
 * Holds one day of the weekly forecast (date, min, max and icon) as strings from a JSON object,
 * and Prevision builds one for each element of its forecast array.
 */
package com.evratec.tumeteo.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

public class PrevisionSemanal implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String date, tMin, tMax, icon;
	
	public PrevisionSemanal(JSONObject jObject) {
		date = jObject.optString("date");
		tMin = jObject.optString("min");
		tMax = jObject.optString("max");
		icon = jObject.optString("icon");
	}

	public String getDate() {
		return date;
	}

	public String gettMin() {
		return tMin;
	}

	public String gettMax() {
		return tMax;
	}

	public String getIcon() {
		return icon;
	}
}
