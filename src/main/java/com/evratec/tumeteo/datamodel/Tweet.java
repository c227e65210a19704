/*
 * Holds one feed entry, created either empty for ORMLite, whose DatabaseField columns it maps, or
 * from a JSON object whose optional keys are read with defaults. The time is kept in milliseconds
 * so that getHour can format it with any pattern and locale the caller picks.
 */
package com.evratec.tumeteo.datamodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Tweet implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Expected values of type. The JSON constructor uses TYPE_STANDARD when the "type" key is
	 * absent.
	 */
	public static final String TYPE_BUTTON = "button";
	public static final String TYPE_STANDARD = "standard";
	public static final String TYPE_LINK = "link";
	
	/**
	 * ORMLite assigns this on insert. An object built from JSON keeps 0 until it is stored.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	
	@DatabaseField
	private String img;
	
	@DatabaseField
	private String user;
	
	@DatabaseField
	private long time;
	
	@DatabaseField
	private String type;
	
	@DatabaseField
	private String url;
	@DatabaseField
	private String buttonText;
	
	@DatabaseField
	private String sponsorText;
	
	@DatabaseField
	private int visibleSeconds;
	
	
	/**
	 * ORMLite needs a no-argument constructor to create objects from rows before it fills in the
	 * fields.
	 */
	public Tweet() {
		super();
	}


	/**
	 * A missing user or img becomes an empty string, and a missing timestamp becomes 0, which is
	 * the epoch. A missing visibleSeconds defaults to 3. Example: timestamp 1500 gives time
	 * 1500000.
	 */
	public Tweet(JSONObject mTweet) {
		super();
		this.user = mTweet.optString("user");
		this.img = mTweet.optString("img");
		// timestamp comes in seconds, stored in milliseconds
		this.time = mTweet.optLong("timestamp") * 1000L;
		this.type = mTweet.optString("type", TYPE_STANDARD);
		// missing or JSON null values are read as the text "null"
		String temp = mTweet.optString("url", "null");
		if (temp.equals("null")){
			temp = null;
		}
		this.url = temp;
		temp = mTweet.optString("buttonText", "null");
		if (temp.equals("null")){
			temp = null;
		}
		this.buttonText = temp;
		temp = mTweet.optString("sponsorText", "null");
		if (temp.equals("null")){
			temp = null;
		}
		this.sponsorText = temp;
		temp = mTweet.optString("buttonText", "null");
		if (temp.equals("null")){
			temp = null;
		}
		this.buttonText = temp;
		this.visibleSeconds = mTweet.optInt("visibleSeconds", 3);
	}


	public String getUser() {
		return user;
	}


	public String getImg() {
		return img;
	}


	public int get_id() {
		return _id;
	}


	/**
	 * Formats the stored millisecond time in the default time zone, for example with "HH:mm". A
	 * null or invalid pattern makes SimpleDateFormat throw, and the catch turns that into an empty
	 * string.
	 */
	public String getHour(String format, Locale loc) {
		String time;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format, loc);
			Date d = new Date(this.time);
			time = sdf.format(d);
		}catch (Exception ex){
			ex.printStackTrace();
			time = "";
		}
		return time;
	}


	public long getTime() {
		return time;
	}


	public String getType() {
		return type;
	}


	public String getUrl() {
		return url;
	}


	public String getButtonText() {
		return buttonText;
	}


	public String getSponsorText() {
		return sponsorText;
	}


	public int getVisibleSeconds() {
		return visibleSeconds;
	}
}
