package com.evratec.tumeteo.datamodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A weather station of the configuration; its id is the table's primary key and the last part of
 * its weather URL.
 */
public class Estacion implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	String id;

	@DatabaseField
	double lat;

	@DatabaseField
	double lng;

	public Estacion() {}

	public Estacion(JSONObject mJSONObject) {
		id = mJSONObject.optString("id");
		lat = mJSONObject.optDouble("lat");
		lng = mJSONObject.optDouble("lng");
	}

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
