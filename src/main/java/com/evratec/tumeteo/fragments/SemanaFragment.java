/*
 * Shows the weekly forecast: a description text with clickable web links and one row per day with
 * weekday name, max/min temperature and an icon. The forecast comes from the saved instance state
 * or a cached copy in the application object. It is fetched again through the bound service when
 * the refresh interval has passed, no copy exists, or the first day no longer matches today.
 * needToDownloadData holds a pending request until the service connects, and the service reports
 * back through onDownloadCompleted, which draws the list again.
 */
package com.evratec.tumeteo.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.Prevision;
import com.evratec.tumeteo.datamodel.PrevisionSemanal;
import com.evratec.tumeteo.services.TumeteoService;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SemanaFragment extends ParentFragment implements TumeteoService.DownloadCompleted {

	/**
	 * Forecast being displayed; null until it is loaded from saved state, from the application
	 * cache or by a finished download.
	 */
	private Prevision mSemana;
	private TextView mDescripcion;
	private LinearLayout mPrevisionList;

	private TuMeteoApp mApp;
	private TumeteoService mService;
	/**
	 * Set when a fetch is wanted but cannot be sent yet; handleServiceConnected reads it.
	 */
	private boolean needToDownloadData;

	public static SemanaFragment newInstance(String parentTag, int resIco) {
		SemanaFragment mFragment = new SemanaFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.prevision_semana;
	}

	@Override
	protected void initValues() {
		mApp = TuMeteoApp.getInstance();

		// Check for data refresh time
		if (System.currentTimeMillis() - mApp.getLastTimeWeekExecuted() > Constants.WEATHER_DATA_REFRESH_TIME * 1000) {
			needToDownloadData = true;
		} else if (mSemana == null) {
			mSemana = mApp.getmSemana();
			if (mSemana == null) {
				needToDownloadData = true;
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mPrevisionList = (LinearLayout) fragment.findViewById(R.id.prevision_list);
		mDescripcion = (TextView) fragment.findViewById(R.id.descripcion);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void workWithViews() {
		FlurryAgent.logEvent("Mostrar semana");
		// With no data yet, drawing waits for onDownloadCompleted.
		if (mSemana != null) {
			setPrevisionSemana();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setPrevisionSemana() {
		// The download callback can arrive after the fragment has left its activity, when the
		// activity's resources and views are no longer usable.
		if (!isAdded() || this.isDetached()) {
			return;
		}

		if (mSemana == null) {
			// Reached from onDownloadCompleted when the application cache is still empty.
			downloadPrevision();
		} else {
			if(mSemana.getPrevisionSemanal() != null && mSemana.getPrevisionSemanal().size() > 0 ){
				try {
					PrevisionSemanal primera = mSemana.getPrevisionSemanal().get(0) ;
					String date = primera.getDate();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar prevCalendar = Calendar.getInstance();
					prevCalendar.setTime(sdf.parse(date));
					// Only the day of month is compared: a first entry on the 3rd, checked on the
					// 4th, triggers a fetch, but the same day number in another month would not.
					int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
					// Check for same day
					Calendar now = Calendar.getInstance();
					int day = now.get(Calendar.DAY_OF_MONTH);
					if (prevDay != day) {
						// Right day isn't cached, let's download it again
						downloadPrevision();
						// While the new fetch runs, placeholder text replaces the list;
						// onDownloadCompleted draws it again afterwards.
						String noPrev = activity.getString(R.string.no_prev_week) ;
						mDescripcion.setText(noPrev);
						mPrevisionList.setVisibility(View.GONE);
						return;
					}
				} catch (ParseException e) {
					// If the first date cannot be parsed, the same-day check is skipped and the
					// cached data is drawn anyway.
					e.printStackTrace();
				}

			}
			Resources res = activity.getResources();
			LayoutInflater inf = LayoutInflater.from(activity);
			// When isDataEsNull returns true nothing is changed, so the previous views stay as
			// they were.
			if (!mSemana.isDataEsNull()) {

				mDescripcion.setText(Html.fromHtml(mSemana.getmQuote()));
				Linkify.addLinks(mDescripcion, Linkify.WEB_URLS);
				mDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
				ArrayList<PrevisionSemanal> prevSem = mSemana.getPrevisionSemanal();
				Locale current = getResources().getConfiguration().locale;
				// Weekday names are formatted in Catalan or Spanish; any other device language
				// falls back to Spanish (Spain).
				if (!current.getLanguage().equals("ca") && !current.getLanguage().equals("es")) {
					current = new Locale("es", "ES");
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",current);
				SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE",current);

				if (prevSem != null) {
					// Clearing first stops a second draw, after a fetch, from appending duplicate
					// rows.
					mPrevisionList.removeAllViews();
					mPrevisionList.setVisibility(View.VISIBLE);
					for (PrevisionSemanal prev : prevSem) {
						// Inflating with a null parent drops the layout params of the item's root,
						// which is why explicit params are set below.
						View item = inf.inflate(R.layout.prevision_semana_item, null);

						TextView temp = (TextView) item.findViewById(R.id.maxima);
						TextView dia = (TextView) item.findViewById(R.id.dia);
						ImageView icon = (ImageView) item.findViewById(R.id.icon);

						try {
							Date d1 = sdf.parse(prev.getDate());
							dia.setText(sdf2.format(d1));

							// The max is shown without units and only the min carries the unit, so
							// one unit label serves the pair.
							temp.setText(mApp.getTemperatureInCurrentPreferenceWithoutUnits(prev.gettMax()) + " / "
									+ mApp.getTemperatureInCurrentPreference(activity, prev.gettMin()));

							// The icon name from the data is looked up as a drawable resource in
							// this package.
							icon.setImageResource(res.getIdentifier(prev.getIcon(), "drawable", mApp.getPackageName()));
						} catch (ParseException e) {
							// A row whose date cannot be parsed is still added, with its views
							// left as inflated.
							e.printStackTrace();
						}
						// 40dp row height in pixels
						float scale = activity.getResources().getDisplayMetrics().density;
						// Adding 0.5 rounds to the nearest pixel: density 1.5 gives 60.5, cut to
						// 60 px; density 2 gives 80.
						int pixels = (int) (40 * scale + 0.5f);
						item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,pixels));
						mPrevisionList.addView(item);
					}
				}else{
					// A forecast with no daily list shows the placeholder instead.
					String noPrev = activity.getString(R.string.no_prev_week) ;
					mDescripcion.setText(noPrev);
					mPrevisionList.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * While the service is unbound, sets needToDownloadData so handleServiceConnected sends the
	 * request once it binds.
	 */
	private void downloadPrevision() {
		// When bound, the request carries the city id and the result comes back through this
		// fragment's onDownloadCompleted.
		if (mService != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ciudad", Constants.ID_CIUDAD);
			mService.getPrevision(params, this);
		} else {
			needToDownloadData = true;
		}
	}

	@Override
	protected void handleClick(View v) {
	}

	@Override
	protected void saveInstance(Bundle outState) {
		// Keeping the forecast across recreation lets initValues skip the application cache while
		// the data is fresh.
		outState.putSerializable("semana", mSemana);
	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
		mSemana = (Prevision) savedInstance.getSerializable("semana");
	}

	@Override
	protected boolean shouldConnectToService() {
		return true;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
		// The cast assumes the binder comes from TumeteoService, the class that getServiceClass
		// returns.
		TumeteoService.TumeteoServiceBinder bind = (TumeteoService.TumeteoServiceBinder) binder;
		mService = bind.getService();

		// needToDownloadData is set in initValues or by downloadPrevision while unbound; at most
		// one request is sent per connection.
		if (needToDownloadData) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ciudad", Constants.ID_CIUDAD);
			mService.getPrevision(params, this);
		}
	}

	@Override
	protected void handleServiceDisconnected() {
		// After this, calls to downloadPrevision only set needToDownloadData.
		mService = null;
	}

	@Override
	protected Class<?> getServiceClass() {
		return TumeteoService.class;
	}

	@Override
	public void onDownloadCompleted(Bundle extras) {
		// The extras are ignored; the forecast is read again from the application object and
		// drawn.
		mSemana = mApp.getmSemana();
		setPrevisionSemana();
	}
}
