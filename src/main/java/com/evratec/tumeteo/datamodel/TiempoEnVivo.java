/*
 * Holds one live-weather message, which is both an ORMLite row keyed by the message id and a value
 * parsed from a JSON object with the keys creado, texto and id. The creation time is kept both as
 * a Date and as milliseconds, and MenuLateralSecundarioAdapter sorts on the milliseconds. The read
 * flag starts false and changes only through setRead, so it must be saved back for the adapter's
 * unread count to change.
 */
package com.evratec.tumeteo.datamodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TiempoEnVivo implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	Date mDate;
	
	@DatabaseField
	long mDateInMillis;
	
	@DatabaseField
	String mMessage;
	
	@DatabaseField
	boolean mRead;
	
	/**
	 * The JSON id is the primary key, so storing a message with an existing id refers to the same
	 * row.
	 */
	@DatabaseField(id = true)
	String id;

	public TiempoEnVivo() {}
	
	// Tiempo En Vivo
	public TiempoEnVivo(JSONObject mJSONObject) {
		Calendar mC = Calendar.getInstance();
		
		String mDateString = mJSONObject.optString("creado");
		// Locale.US lets the English day and month names parse on any device. If parsing fails,
		// mDate stays null and mDateInMillis stays 0.
		SimpleDateFormat parser = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		try {
			mDate = parser.parse(mDateString);
			mC.setTime(mDate);
			mDateInMillis = mC.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		mMessage = mJSONObject.optString("texto");
		
		id = mJSONObject.optString("id");
		
		mRead = false;
	}

	public long getmDateInMillis() {
		return mDateInMillis;
	}
	
	public Date getmDate() {
		return mDate;
	}

	public String getmMessage() {
		return mMessage;
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean mRead) {
		this.mRead = mRead;
	}

	public String getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two messages are equal when their ids match. Passing an object of another type throws
		// ClassCastException.
		return ((TiempoEnVivo)o).getId().equals(id);
	}

}
