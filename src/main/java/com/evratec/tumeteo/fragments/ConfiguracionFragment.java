/*
 * Settings screen for temperature, wind-speed and distance units, quiet hours, and links for
 * feedback, rating and the legal notice. Each unit choice is a pair of TextViews drawn as radio
 * buttons: the stored value picks the highlighted one on display, and a click both repaints the
 * pair and saves the new unit through the app object. Quiet hours combine the checkbox with start
 * and end times picked in a TimePickerFragment, which reports back through setTime. Every change
 * is saved on the app object and, when the bound TumeteoService is connected, also pushed to it as
 * colon-free strings.
 */
package com.evratec.tumeteo.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.dialogfragments.TimePickerFragment;
import com.evratec.tumeteo.services.TumeteoService;
import com.flurry.android.FlurryAgent;

public class ConfiguracionFragment extends ParentFragment {
	
	private TextView mGradosC;
	private TextView mGradosF;
	private TextView mVientoKmh;
	private TextView mVientoMph;
	private TextView mDistanciaKm;
	private TextView mDistanciaMilles;
	private TuMeteoApp mApp;
	/**
	 * Start and end of quiet hours, shown as "H:MM" text; their current text is what gets sent to
	 * the service.
	 */
	private TextView silencioDesde;
	private TextView silencioHasta;
	private CheckBox cbSilencio;
	private View mRate;	
	private View mSugerencia;
	private View mTos;
	
	//Service
	private TumeteoService mService;
	
	/**
	 * Stores the parent tag and icon resource in the argument Bundle, so they survive the fragment
	 * being recreated by the system.
	 */
	public static ConfiguracionFragment newInstance(String parentTag, int resIco){
		ConfiguracionFragment
			mFragment = new ConfiguracionFragment();
		
		//Supply input as arguments
		Bundle args = new Bundle();		
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);	
	    mFragment.setArguments(args);		
		return mFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity.setTitle(activity.getString(R.string.fragment_configuration));
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.configuracion_fragment;	
	}

	@Override
	protected void initValues() {
		mApp = TuMeteoApp.getInstance();		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The view fields must be set here before initListeners and workWithViews run, since both
		// dereference them without null checks.
		mGradosC = (TextView)fragment.findViewById(R.id.conf_grados_c);
		mGradosF = (TextView)fragment.findViewById(R.id.conf_grados_f);
		mVientoKmh = (TextView)fragment.findViewById(R.id.conf_kmh);
		mVientoMph = (TextView)fragment.findViewById(R.id.conf_mph);
		mDistanciaKm = (TextView)fragment.findViewById(R.id.conf_km);
		mDistanciaMilles = (TextView)fragment.findViewById(R.id.conf_m);
		mSugerencia = fragment.findViewById(R.id.sugerencia);
		mRate = fragment.findViewById(R.id.rating);
		mTos = fragment.findViewById(R.id.tos);
		silencioDesde = (TextView)fragment.findViewById(R.id.silencioDesde);
		silencioHasta = (TextView)fragment.findViewById(R.id.silencioHasta);
		cbSilencio = (CheckBox)fragment.findViewById(R.id.silencio);		
	}
	
	@Override
	protected void initListeners() {
		mTos.setOnClickListener(this);
		mRate.setOnClickListener(this);
		mSugerencia.setOnClickListener(this);
		mGradosC.setOnClickListener(this);
		mGradosF.setOnClickListener(this);
		mVientoKmh.setOnClickListener(this);
		mVientoMph.setOnClickListener(this);
		mDistanciaKm.setOnClickListener(this);
		mDistanciaMilles.setOnClickListener(this);
		silencioDesde.setOnClickListener(this);
		silencioHasta.setOnClickListener(this);
		cbSilencio.setOnClickListener(this);		
	}

	@Override
	protected void workWithViews() {
		// Logs an analytics event each time the screen is populated.
		FlurryAgent.logEvent("Configuración");
		
		// 1 = km/h, 0 = mph
		if(mApp.getDefaultSpeedUnit() == Constants.SPEED_KMH)
			setVientoKMHSelected();
		else
			setVientoMPHSelected();
		
		// 1 = Celsius, 0 = Fahrenheit
		if(mApp.getDefaultTempUnit() == Constants.TEMP_C)
			setGradosCSelected();
		else
			setGradosFSelected();
		
		// 1 = km, 0 = miles
		if(mApp.getDefaultDistanceUnit() == Constants.DISTANCE_KM)
			setDistanciaKmSelected();
		else
			setDistanciaMillesSelected();
		
		// The checkbox mirrors the stored flag; any value other than SILENCE_ON shows it
		// unchecked.
		if(mApp.getSilenceOnOff() == Constants.SILENCE_ON)
			cbSilencio.setChecked(true);
		else
			cbSilencio.setChecked(false);
		
		Pair<String,String> silenceTimes = mApp.getSilenceTimes();
		// The layout's default times are replaced only when both stored times exist; one missing
		// value leaves both labels untouched.
		if(silenceTimes.first != null && silenceTimes.second != null){
			silencioDesde.setText(silenceTimes.first);
			silencioHasta.setText(silenceTimes.second);
		}			
	}
	    
	@Override
	public void onClick(View v) {
		handleClick(v);
	}
	
	@Override
	protected void handleClick(View v) {
		TimePickerFragment timePicker;
		switch (v.getId()) {
		case R.id.conf_grados_c:
			setGradosCSelected();		
			mApp.setDefaultTempUnit(activity, Constants.TEMP_C);
			break;
		case R.id.conf_grados_f:
			setGradosFSelected();
			mApp.setDefaultTempUnit(activity, Constants.TEMP_F);
			break;
		case R.id.conf_kmh:
			setVientoKMHSelected();
			mApp.setDefaultSpeedUnit(activity, Constants.SPEED_KMH);
			break;
		case R.id.conf_mph:
			setVientoMPHSelected();
			mApp.setDefaultSpeedUnit(activity, Constants.SPEED_MPH);
			break;
		case R.id.conf_km:
			setDistanciaKmSelected();
			mApp.setDefaultDistanceUnit(activity, Constants.DISTANCE_KM);
			break;
		case R.id.conf_m:
			setDistanciaMillesSelected();
			mApp.setDefaultDistanceUnit(activity, Constants.DISTANCE_MILLES);
			break;
		case R.id.silencio:
			// A CheckBox has already toggled when its click listener runs, so isChecked is the new
			// state. Turning quiet hours off sends "0","0" to the service. Turning them on sends
			// the shown times without colons, for example "22:30" and "7:05" become "2230" and
			// "705". Without a bound service only the flag is saved.
			mApp.setSilenceOnOff(activity, cbSilencio.isChecked() ? Constants.SILENCE_ON : Constants.SILENCE_OFF);
			if(!cbSilencio.isChecked() && mService!=null)
				mService.setSilenceTimes("0","0");
			else if(mService!=null)
				mService.setSilenceTimes(silencioDesde.getText().toString().replace(":", ""), silencioHasta.getText().toString().replace(":", ""));
			break;
		case R.id.silencioDesde:
			// Times can be picked only while quiet hours are enabled. Setting this fragment as
			// target lets the picker reach it through getTargetFragment, and the stored start
			// string goes to the new picker.
			if(cbSilencio.isChecked()){
				Pair<String,String> silenceTimes = mApp.getSilenceTimes();
				timePicker = TimePickerFragment.newInstance(silenceTimes.first, R.string.silenceFrom, true);
		    	timePicker.setTargetFragment(this, 0);
		    	timePicker.show(getChildFragmentManager(), "startPicker");
			}
			break;			
		case R.id.silencioHasta:
			// Same as the start picker, but for the end time, with its own title and the
			// "endPicker" tag.
			if(cbSilencio.isChecked()){
				Pair<String,String> silenceTimes = mApp.getSilenceTimes();			
				timePicker = TimePickerFragment.newInstance(silenceTimes.second, R.string.silenceTo, false);
		    	timePicker.setTargetFragment(this, 0);
		    	timePicker.show(getChildFragmentManager(), "endPicker");
			}
			break;
		case R.id.sugerencia:
			try {
				// Reads this package's own version name for the subject. If the lookup throws
				// NameNotFoundException, the stack trace is printed and no email chooser opens.
				PackageInfo pInfo =  mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/html");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@weather.example"});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name) + " " + pInfo.versionName); 
				// The body carries manufacturer, model and API level, for example "Device: X -
				// Y\nAPI: 19".
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Device: "+Build.MANUFACTURER+" - "+Build.MODEL+"\n"+"API: "+Build.VERSION.SDK_INT);
				startActivity(Intent.createChooser(sendIntent, "Email"));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rating:
			FlurryAgent.logEvent("Vota app");
			
			// A market: URI for this package name opens the app's store page.
			Uri marketUri = Uri.parse("market://details?id=" + mApp.getPackageName());
		    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
		    activity.startActivity(myAppLinkToMarket);
			
			break;
		case R.id.tos:
			FlurryAgent.logEvent("Aviso legal");
			
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://weather.example/aviso-legal")));
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Nothing is saved because workWithViews rereads every setting from the app object.
	 */
	@Override
	protected void saveInstance(Bundle outState) {
		
	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
		
	}

	/**
	 * Each helper below paints one option of a pair as selected (dark #333333 text, "on" drawable)
	 * and the other as unselected (light #cccccc, "off" drawable), so exactly one of the pair
	 * looks active.
	 */
	protected void setDistanciaKmSelected() {
		mDistanciaKm.setTextColor(Color.parseColor("#333333"));
		mDistanciaMilles.setTextColor(Color.parseColor("#cccccc"));
		mDistanciaKm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mDistanciaMilles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	protected void setDistanciaMillesSelected() {
		mDistanciaMilles.setTextColor(Color.parseColor("#333333"));
		mDistanciaKm.setTextColor(Color.parseColor("#cccccc"));
		mDistanciaMilles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mDistanciaKm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	protected void setVientoMPHSelected() {
		mVientoMph.setTextColor(Color.parseColor("#333333"));
		mVientoKmh.setTextColor(Color.parseColor("#cccccc"));
		mVientoMph.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mVientoKmh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	protected void setVientoKMHSelected() {
		mVientoKmh.setTextColor(Color.parseColor("#333333"));
		mVientoMph.setTextColor(Color.parseColor("#cccccc"));
		mVientoKmh.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mVientoMph.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	private void setGradosFSelected() {
		mGradosF.setTextColor(Color.parseColor("#333333"));
		mGradosC.setTextColor(Color.parseColor("#cccccc"));
		mGradosF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mGradosC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	private void setGradosCSelected() {
		mGradosC.setTextColor(Color.parseColor("#333333"));
		mGradosF.setTextColor(Color.parseColor("#cccccc"));
		mGradosC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_on,0, 0, 0);
		mGradosF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_button_custom_off,0, 0, 0);
	}

	@Override
	protected boolean shouldConnectToService() {
		return true;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
		// The cast works only for the binder that TumeteoService returns, which is why
		// getServiceClass names that class.
		TumeteoService.TumeteoServiceBinder bind = (TumeteoService.TumeteoServiceBinder)binder;
		mService = bind.getService();		
	}

	@Override
	protected void handleServiceDisconnected() {
		mService = null;
	}

	@Override
	protected Class<?> getServiceClass() {
		return TumeteoService.class;
	}

	/**
	 * Called with the picked time. inicio true updates the start, false the end. The hour is not
	 * padded and the minute is padded to two digits: 7 and 5 give "7:05", 22 and 30 give "22:30".
	 * A value equal to the shown text is ignored. Otherwise it is saved, shown, and both times are
	 * sent colon-free to the service if it is bound.
	 */
	public void setTime(int hourOfDay, int minute, boolean inicio) {
		if(inicio){
			String s = hourOfDay+":"+(minute>9 ? minute : "0"+minute);
			if(silencioDesde.getText() == null || !silencioDesde.getText().toString().equals(s)){
				mApp.setSilenceStartTime(activity, s);	
				silencioDesde.setText(s);
				if(mService!=null)
					mService.setSilenceTimes(silencioDesde.getText().toString().replace(":", ""),silencioHasta.getText().toString().replace(":", ""));				
			}		
		}else{
			String s = hourOfDay+":"+(minute>9 ? minute : "0"+minute);
			if(silencioHasta.getText() == null || !silencioHasta.getText().toString().equals(s)){
				mApp.setSilenceEndTime(activity, s);
				silencioHasta.setText(s);
				if(mService!=null)
					mService.setSilenceTimes(silencioDesde.getText().toString().replace(":", ""), silencioHasta.getText().toString().replace(":", ""));
			}
		}
	}
}
