/*
 * Shows recorded weather for one day and month of a fixed city: maximum and minimum temperature,
 * rain and wind. A request goes through the bound TumeteoService with this fragment as the
 * DownloadCompleted listener, and the result is read back from the app object in
 * onDownloadCompleted. The first request happens on service connection, and later ones come
 * through getHistorico after a date is picked. The chosen date's millis and the last result are
 * kept in the saved state, so a recreated fragment redraws them without fetching again.
 */
package com.evratec.tumeteo.fragments;

import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.Historico;
import com.evratec.tumeteo.dialogfragments.DatePickerFragment;
import com.evratec.tumeteo.services.TumeteoService;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class HistoricoFragment extends ParentFragment implements TumeteoService.DownloadCompleted{

	private TuMeteoApp mApp;	
	private TextView mGrados1;
	private TextView mGrados2;
	private TextView mVelocidad1;
	private TextView mFecha;
	private ImageButton mCalendar;
	private TextView mTmax;
	private TextView mTmin;
	private TextView mLluvia;
	private TextView mViento;
	
	/**
	 * mMes holds the zero-based Calendar month; requests send mMes+1.
	 */
	private int mDia;
	private int mMes;
	private Calendar mC;
	private Historico mHistorico;
	/**
	 * Zero means no date chosen yet, so workWithViews uses the current time.
	 */
	private long mCalendarMillis;
	
	//Service
	private TumeteoService mService;
	
	public static HistoricoFragment newInstance(String parentTag, int resIco){
		HistoricoFragment
			mFragment = new HistoricoFragment();
		
		//Supply input as arguments
		Bundle args = new Bundle();		
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);	
	    mFragment.setArguments(args);		
		return mFragment;
	}
	   
	@Override
	protected int getLayoutResource() {
		return R.layout.historico_fragment;	
	}

	@Override
	protected void initValues() {
		mApp = TuMeteoApp.getInstance();	
		mC =Calendar.getInstance();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mGrados1 = (TextView) fragment.findViewById(R.id.degrees1);
		mGrados2 = (TextView) fragment.findViewById(R.id.degrees2);
		mVelocidad1 = (TextView) fragment.findViewById(R.id.wind1);
		mFecha = (TextView) fragment.findViewById(R.id.fecha);
		mCalendar = (ImageButton) fragment.findViewById(R.id.imageButton1);
		mTmax = (TextView) fragment.findViewById(R.id.t_max);
		mTmin = (TextView) fragment.findViewById(R.id.t_min);
		mLluvia = (TextView) fragment.findViewById(R.id.lluvia);
		mViento = (TextView) fragment.findViewById(R.id.viento);		
	}	
	
	@Override
	protected void initListeners() {
		mCalendar.setOnClickListener(this);
	}
	
	/**
	 * Only the Fahrenheit and mph cases change the unit labels; any other stored value keeps the
	 * layout's own labels.
	 */
	@Override
	protected void workWithViews() {
		// 0 = Fahrenheit
		if(mApp.getDefaultTempUnit()==Constants.TEMP_F){
			mGrados1.setText(R.string.Fahrenheit);
			mGrados2.setText(R.string.Fahrenheit);
		}
		
		// 0 = mph
		if(mApp.getDefaultSpeedUnit()==Constants.SPEED_MPH)
			mVelocidad1.setText(R.string.mph);
		
		// Any language except Catalan or Spanish falls back to es_ES for formatting, so an English
		// device still gets Spanish month names.
		Locale	currentLocale = getResources().getConfiguration().locale;
		if (!currentLocale.getLanguage().equals("ca") && !currentLocale.getLanguage().equals("es"))
			currentLocale = new Locale("es", "ES");
		
		SimpleDateFormat mFormat = new SimpleDateFormat(activity.getString(R.string.date_formatter_day_month),currentLocale);
		
		if(mCalendarMillis == 0)
			mCalendarMillis = System.currentTimeMillis();
		mC.setTimeInMillis(mCalendarMillis);
		
		mFecha.setText(mFormat.format(mC.getTime()));
		
		FlurryAgent.logEvent("Historico");	
		
		if(mHistorico!=null)
			setHistorico();
	}
	
	/**
	 * Sets day and month on mC, leaving its year as it is, then shows and remembers the new date
	 * and requests it. The service must already be bound, because mService is used without a null
	 * check. Example: 5 and 2 (March) send dia=5, mes=3.
	 */
	public void getHistorico(final int dia, final int mes){
		mDia = dia;		
		mMes = mes;
		mC.set(Calendar.DAY_OF_MONTH, dia);
		mC.set(Calendar.MONTH, mes);
		Locale	currentLocale = getResources().getConfiguration().locale;
		if (!currentLocale.getLanguage().equals("ca") && !currentLocale.getLanguage().equals("es"))
			currentLocale = new Locale("es", "ES");
		
		SimpleDateFormat mFormat = new SimpleDateFormat(activity.getString(R.string.date_formatter_day_month),currentLocale);		
		mFecha.setText(mFormat.format(mC.getTime()));
		mCalendarMillis = mC.getTimeInMillis();
		
		FlurryAgent.logEvent("Historico");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dia", Integer.valueOf(dia));
		params.put("mes", Integer.valueOf(mes+1));
		params.put("ciudad",Constants.ID_CIUDAD);
		mService.getHistorico(params, this);
	}
	

	public void setHistorico(){
		// A download can finish after the fragment has left its activity, so views are touched
		// only while it is attached. Decimal points become commas, for example "12.5" shows as
		// "12,5".
		if(isAdded() && !isDetached()){
			mTmax.setText(mApp.getTemperatureInCurrentPreferenceWithoutUnits(mHistorico.gettMax()).replace(".", ","));
			mTmin.setText(mApp.getTemperatureInCurrentPreferenceWithoutUnits(mHistorico.gettMin()).replace(".", ","));
			mLluvia.setText(mHistorico.getLluvia().replace(".", ","));
			mViento.setText(mApp.getSpeedInCurrentPreferenceWithoutUnits(mHistorico.getViento()).replace(".", ","));
		}
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}
	
	@Override
	protected void handleClick(View v) {		
		switch (v.getId()) {
		case R.id.imageButton1:			
			// The picker gets this fragment as its target so it can reach it through
			// getTargetFragment.
			DatePickerFragment datePicker = DatePickerFragment.newInstance("", "Error", false);
	    	datePicker.setTargetFragment(this, 0);
	    	datePicker.show(getChildFragmentManager(), "dialog");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void saveInstance(Bundle outState) {
		outState.putLong("calendar",mCalendarMillis);
		// putSerializable needs Historico to be Serializable. A null result is stored as null and
		// makes the next connection fetch again.
		outState.putSerializable("historico", mHistorico);
	}
	
	@Override
	protected void restoreInstance(Bundle savedInstance) {
		mCalendarMillis = savedInstance.getLong("calendar");
		mHistorico = (Historico)savedInstance.getSerializable("historico");
	}
	
	@Override
	protected boolean shouldConnectToService() {
		return true;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
		TumeteoService.TumeteoServiceBinder bind = (TumeteoService.TumeteoServiceBinder)binder;
		mService = bind.getService();
		
		// Fetches only when there is no result, so a restored one is reused. The day and month
		// come from mC, for example March 9 sends dia=9, mes=3.
		if(mHistorico == null){
			mDia = mC.get(Calendar.DAY_OF_MONTH);
			mMes = mC.get(Calendar.MONTH);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("dia", Integer.valueOf(mDia));
			params.put("mes", Integer.valueOf(mMes+1));
			params.put("ciudad",Constants.ID_CIUDAD);
			mService.getHistorico(params, this);
		}
	}

	@Override
	protected void handleServiceDisconnected() {
		mService = null;
	}

	@Override
	protected Class<?> getServiceClass() {
		return TumeteoService.class;
	}

	@Override
	public void onDownloadCompleted(Bundle extras) {
		// The result is taken from the app object, not from extras. A null result leaves the
		// current values on screen.
		mHistorico = mApp.getmHistorico();
		if(mHistorico!=null)
			setHistorico();		
	}
}
