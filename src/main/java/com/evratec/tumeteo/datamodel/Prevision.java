/*
 * Parses one forecast JSON item as a daily or a weekly forecast, chosen by the when argument. For
 * any value other than "week", the item's "data" object supplies whole-day fields and four time
 * slots, and "dateymd" supplies the date. If data is missing, only the dataEsNull flag is set. For
 * "week", an HTML description becomes the quote and each element of the "forecast" array becomes a
 * PrevisionSemanal. An empty quote is replaced by a fixed message and sets dataEsNull. Fields the
 * chosen branch does not fill stay null, so callers check getmWhen and isDataEsNull before reading
 * them.
 */
package com.evratec.tumeteo.datamodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prevision implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	// Prevision completa
	String mTMax, mTMin, mDificultad, mQuote, mDescription;
	
	// Prevision 1
	String mTempPrimerTramo, mVientoPrimerTramo, mDirVientoPrimerTramo, iconT1;
	
	// Prevision 2
	String mTempSegundoTramo, mVientoSegundoTramo, mDirVientoSegundoTramo, iconT2;
	
	// Prevision 3
	String mTempTercerTramo, mVientoTercerTramo, mDirVientoTercerTramo, iconT3;
	
	// Prevision 4
	String mTempCuartoTramo, mVientoCuartoTramo, mDirVientoCuartoTramo, iconT4;
	
	String mWhen;
		
	ArrayList<PrevisionSemanal> previsionSemanal;

	/**
	 * True when the daily data object is missing or the weekly description is empty.
	 */
	boolean dataEsNull = false;
	
	/**
	 * Set only in the daily branch, and null for weekly forecasts.
	 */
	Date fecha;
	
	@SuppressLint("SimpleDateFormat")
	public Prevision(String when, JSONObject item) {
		mWhen = when;

		JSONObject data = item.optJSONObject("data");
		
		// when must not be null, because equals is called on it.
		if(!when.equals("week")) {
			if(data != null) {
				
				String dateYMD = item.optString("dateymd");
				
				// Parsed in the device's default time zone. If the text does not parse, the date
				// falls back to the current time.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					fecha = sdf.parse(dateYMD);
				} catch (ParseException e) {
					fecha = new Date();
					e.printStackTrace();
				}
				// data must hold the completo, madrugada, manana, tarde and noche objects, because
				// optJSONObject returns null for a missing key and the next optString call would
				// then throw NullPointerException.
				JSONObject mPrevisionCompleta = data.optJSONObject("completo");
				mTMax = mPrevisionCompleta.optString("pre_t_max");
				mTMin = mPrevisionCompleta.optString("pre_t_min");
				mDificultad = mPrevisionCompleta.optString("pre_dificultad");
				mQuote = mPrevisionCompleta.optString("pre_eslogan");
				mDescription = mPrevisionCompleta.optString("pre_descripcion_sec");
				
				// The slots map in order: madrugada to T1, manana to T2, tarde to T3 and noche to
				// T4.
				JSONObject mPrevisionT1 = data.optJSONObject("madrugada");
				mTempPrimerTramo = mPrevisionT1.optString("pre_temp");
				mVientoPrimerTramo = mPrevisionT1.optString("pre_viento");
				mDirVientoPrimerTramo = mPrevisionT1.optString("pre_dir_viento");
				iconT1 = mPrevisionT1.optString("pre_icon");
				
				JSONObject mPrevisionT2 = data.optJSONObject("manana");
				mTempSegundoTramo = mPrevisionT2.optString("pre_temp");
				mVientoSegundoTramo = mPrevisionT2.optString("pre_viento");
				mDirVientoSegundoTramo = mPrevisionT2.optString("pre_dir_viento");
				iconT2 = mPrevisionT2.optString("pre_icon");
				
				JSONObject mPrevisionT3 = data.optJSONObject("tarde");
				mTempTercerTramo = mPrevisionT3.optString("pre_temp");
				mVientoTercerTramo = mPrevisionT3.optString("pre_viento");
				mDirVientoTercerTramo = mPrevisionT3.optString("pre_dir_viento");
				iconT3 = mPrevisionT3.optString("pre_icon");
				
				JSONObject mPrevisionT4 = data.optJSONObject("noche");
				mTempCuartoTramo = mPrevisionT4.optString("pre_temp");
				mVientoCuartoTramo = mPrevisionT4.optString("pre_viento");
				mDirVientoCuartoTramo = mPrevisionT4.optString("pre_dir_viento");
				iconT4 = mPrevisionT4.optString("pre_icon");
				
			} else {
				dataEsNull = true;
			}
		}else {
			mQuote = data != null ? data.optString("pre_descripcion_html") : null;
			JSONArray previsiones = item.optJSONArray("forecast");
			// Left null when the array is absent or empty.
			if(previsiones != null && previsiones.length() != 0) {
				previsionSemanal = new ArrayList<PrevisionSemanal>();
				for (int i = 0; i < previsiones.length(); i++) {
					// An element that is not a JSON object is skipped and logged, and the loop
					// goes on with the rest.
					try {
						JSONObject obj = previsiones.getJSONObject(i);
						previsionSemanal.add(new PrevisionSemanal(obj));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// This check looks only at the description, so dataEsNull can be true even when
			// previsionSemanal was filled.
			if(mQuote == null || mQuote.equals("")) {
				mQuote = "La previsi\u00f3n semanal no esta disponible en estos momentos.";
				dataEsNull = true;
			}
			
		}
	}

	public String getmTMax() {
		return mTMax;
	}

	public String getmTMin() {
		return mTMin;
	}

	public String getmDificultad() {
		return mDificultad;
	}

	public String getmQuote() {
		return mQuote;
	}

	public String getmDescription() {
		// Turns strong tags into b tags. This throws NullPointerException for weekly forecasts or
		// missing daily data, where mDescription is null.
		return mDescription.replaceAll("<strong>", "<b>").replaceAll("</strong>", "</b>");
	}

	public String getmTempPrimerTramo() {
		return mTempPrimerTramo;
	}

	public String getmVientoPrimerTramo() {
		return mVientoPrimerTramo;
	}

	public String getmDirVientoPrimerTramo() {
		return mDirVientoPrimerTramo;
	}

	public String getmTempSegundoTramo() {
		return mTempSegundoTramo;
	}

	public String getmVientoSegundoTramo() {
		return mVientoSegundoTramo;
	}

	public String getmDirVientoSegundoTramo() {
		return mDirVientoSegundoTramo;
	}

	public String getmTempTercerTramo() {
		return mTempTercerTramo;
	}

	public String getmVientoTercerTramo() {
		return mVientoTercerTramo;
	}

	public String getmDirVientoTercerTramo() {
		return mDirVientoTercerTramo;
	}

	public String getmTempCuartoTramo() {
		return mTempCuartoTramo;
	}

	public String getmVientoCuartoTramo() {
		return mVientoCuartoTramo;
	}

	public String getmDirVientoCuartoTramo() {
		return mDirVientoCuartoTramo;
	}

	public String getmWhen() {
		return mWhen;
	}
	
	public String getIconT1() {
		return iconT1;
	}

	public String getIconT2() {
		return iconT2;
	}

	public String getIconT3() {
		return iconT3;
	}

	public String getIconT4() {
		return iconT4;
	}
	
	public boolean isDataEsNull() {
		return dataEsNull;
	}
	
	/**
	 * Null unless a weekly forecast had a non-empty forecast array.
	 */
	public ArrayList<PrevisionSemanal> getPrevisionSemanal() {
		return previsionSemanal;
	}
	
	public Date getFecha() {
		return fecha;
	}
}
