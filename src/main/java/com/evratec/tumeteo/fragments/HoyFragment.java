/*
 * Shows one day's forecast, today or tomorrow depending on parentTag, inside a tab of
 * PrevisionFragment. The forecast prev comes from saved state or from the copies cached on
 * TuMeteoApp. When it is stale or absent, a TumeteoService download is requested, either at once
 * while the service is bound or through needToDownload once the binding completes.
 * onDownloadCompleted reloads prev from TuMeteoApp and runs setPrevision on the UI thread, which
 * checks the date again and then fills the views or falls back to setErrorData.
 */
package com.evratec.tumeteo.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.Prevision;
import com.evratec.tumeteo.services.TumeteoService;
import com.evratec.tumeteo.views.CircularView;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements DownloadCompleted so the fragment can pass itself as the callback to
 * TumeteoService.getPrevision.
 */
public class HoyFragment extends ParentFragment implements TumeteoService.DownloadCompleted {

	/**
	 * Bound by initViews from the inflated layout; the T1 to T4 and 1 to 4 suffixes match the four
	 * tramo views and the four Primer to Cuarto tramo values of the forecast.
	 */
	private TextView mDificultad, mMaxCompleto, mFecha, mTempT1, mTempT2,
			mTempT3, mTempT4, mDescripcion, mViento1, mViento2, mViento3,
			mViento4;
	private CircularView mCv;
	private ImageView mIconT1, mIconT2, mIconT3, mIconT4;
	private TumeteoService mService;
	private Prevision prev;
	private TuMeteoApp mApp;
	/**
	 * info, sombra and horario are hidden by setErrorData and shown again by setPrevision; tramo1
	 * to tramo4 are the row backgrounds highlighted by setTramoSeleccionado.
	 */
	private View info, sombra, horario, tramo1, tramo2, tramo3, tramo4;
	/**
	 * Set when a download has to wait for the service binding; handleServiceConnected reads it.
	 */
	private boolean needToDownload;

	public HoyFragment() {
		super();
	}

	public static HoyFragment newInstance(String parentTag, int resIco) {
		HoyFragment mFragment = new HoyFragment();
		// supply arguments to bundle.
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * Each compass code is paired with the drawable whose suffix is the opposite point, e.g. N
	 * uses prevision_viento_s and SO uses prevision_viento_ne. A code outside the eight listed
	 * leaves the drawables unchanged, and a null winDir throws NullPointerException.
	 */
	private void setWindDirection(TextView mTv, String winDir) {
		if (winDir.equals("N")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_s, 0, 0, 0);
		} else if (winDir.equals("NE")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_so, 0, 0, 0);
		} else if (winDir.equals("E")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_o, 0, 0, 0);
		} else if (winDir.equals("SE")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_no, 0, 0, 0);
		} else if (winDir.equals("S")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_n, 0, 0, 0);
		} else if (winDir.equals("SO")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_ne, 0, 0, 0);
		} else if (winDir.equals("O")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_e, 0, 0, 0);
		} else if (winDir.equals("NO")) {
			mTv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.prevision_viento_se, 0, 0, 0);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void setPrevision() {

		// getResources and activity need the fragment to be attached, so a callback arriving after
		// detach does nothing.
		if (!isAdded() || isDetached()) {
			return;
		}

		// With no forecast yet, nothing is drawn until onDownloadCompleted calls back into this
		// method.
		if (prev == null) {
			downloadPrevision();
		} else {

			// Today's tab keeps prev only if its day of month equals the current one. Otherwise it
			// requests a new download and shows the placeholder until the callback redraws.
			if (parentTag.equals("Hoy")) {
				Calendar prevCalendar = Calendar.getInstance();
				prevCalendar.setTime(prev.getFecha());
				int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
				Calendar now = Calendar.getInstance();
				int day = now.get(Calendar.DAY_OF_MONTH);
				if (prevDay != day) {
					downloadPrevision();
					setErrorData();
					return;
				}
			} else if (parentTag.equals("Mañana")) {
				// Tomorrow's forecast is moved back one day before comparing. For example, a
				// forecast dated the 6th becomes the 5th and is kept only if today is the 5th.
				Calendar prevCalendar = Calendar.getInstance();
				prevCalendar.setTime(prev.getFecha());
				prevCalendar.add(Calendar.DAY_OF_YEAR, -1);
				int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
				Calendar now = Calendar.getInstance();
				int day = now.get(Calendar.DAY_OF_MONTH);
				if (prevDay != day) {
					downloadPrevision();
					setErrorData();
					return;
				}
			}

			Resources res = activity.getResources();
			String variacion = "";

			// A forecast flagged with null data shows the placeholder text instead of the detail
			// views.
			if (!prev.isDataEsNull()) {

				// Shown again after setErrorData hid them.
				info.setVisibility(View.VISIBLE);
				sombra.setVisibility(View.VISIBLE);
				horario.setVisibility(View.VISIBLE);

				// Dificultad "1", "2" and "3" map to low, medium and high variation text and
				// colors. Any other value keeps the gray color and an empty variation word.
				int color = R.color.tumeteo_gray;
				if (prev.getmDificultad().equals("1")) {

					variacion = activity
							.getString(R.string.prob_variaciones_baja);

					color = R.color.dificultad_baja;

				} else if (prev.getmDificultad().equals("2")) {

					variacion = activity
							.getString(R.string.prob_variaciones_media);

					color = R.color.dificultad_media;

				} else if (prev.getmDificultad().equals("3")) {

					variacion = activity
							.getString(R.string.prob_variaciones_alta);

					color = R.color.dificultad_alta;

				}

				mDificultad.setTextColor(res.getColor(color));
				mCv.setCircleColor(color);

				mDificultad.setText(activity.getString(R.string.variations)
						+ " " + variacion);

				// Only the minimum goes through the unit-appending formatter, so the unit is
				// written once after the pair.
				mMaxCompleto.setText(mApp
						.getTemperatureInCurrentPreferenceWithoutUnits(prev
								.getmTMax())
						+ " / "
						+ mApp.getTemperatureInCurrentPreference(activity, prev
								.getmTMin()));

				mTempT1.setText(mApp.getTemperatureInCurrentPreference(
						activity, prev.getmTempPrimerTramo()));
				mTempT2.setText(mApp.getTemperatureInCurrentPreference(
						activity, prev.getmTempSegundoTramo()));
				mTempT3.setText(mApp.getTemperatureInCurrentPreference(
						activity, prev.getmTempTercerTramo()));
				mTempT4.setText(mApp.getTemperatureInCurrentPreference(
						activity, prev.getmTempCuartoTramo()));

				// The icon fields hold drawable names resolved at run time; getIdentifier returns
				// 0 when no drawable has that name.
				mIconT1.setImageResource(res.getIdentifier(prev.getIconT1(),
						"drawable", mApp.getPackageName()));
				mIconT2.setImageResource(res.getIdentifier(prev.getIconT2(),
						"drawable", mApp.getPackageName()));
				mIconT3.setImageResource(res.getIdentifier(prev.getIconT3(),
						"drawable", mApp.getPackageName()));
				mIconT4.setImageResource(res.getIdentifier(prev.getIconT4(),
						"drawable", mApp.getPackageName()));

				setWindDirection(mViento1, prev.getmDirVientoPrimerTramo());
				setWindDirection(mViento2, prev.getmDirVientoSegundoTramo());
				setWindDirection(mViento3, prev.getmDirVientoTercerTramo());
				setWindDirection(mViento4, prev.getmDirVientoCuartoTramo());

				mViento1.setText(mApp.getSpeedInCurrentPreference(activity,
						prev.getmVientoPrimerTramo()));
				mViento2.setText(mApp.getSpeedInCurrentPreference(activity,
						prev.getmVientoSegundoTramo()));
				mViento3.setText(mApp.getSpeedInCurrentPreference(activity,
						prev.getmVientoTercerTramo()));
				mViento4.setText(mApp.getSpeedInCurrentPreference(activity,
						prev.getmVientoCuartoTramo()));

				// The description is HTML. Linkify adds links for bare URLs, and
				// LinkMovementMethod is needed for taps on those links to be handled.
				mDescripcion.setText(Html.fromHtml(prev.getmDescription()));
				Linkify.addLinks(mDescripcion, Linkify.WEB_URLS);
				mDescripcion.setMovementMethod(LinkMovementMethod.getInstance());

				// Dates are formatted in Catalan or Spanish; any other device language falls back
				// to es_ES.
				Locale current = getResources().getConfiguration().locale;
				if (!current.getLanguage().equals("ca")
						&& !current.getLanguage().equals("es"))
					current = new Locale("es", "ES");

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						activity.getString(R.string.date_formatter_with_year),
						current);

				// check date
				if (prev.getmWhen().equals("today")) {
					Date actual = new Date();
					mFecha.setText(dateFormat.format(prev.getFecha()));
					// highlight tramo según la hora
					Calendar c = Calendar.getInstance();
					c.setTime(actual);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					if (hour >= 0 && hour <= 5) {
						setTramoSeleccionado(tramo1);
					} else if (hour > 5 && hour <= 11) {
						setTramoSeleccionado(tramo2);
					} else if (hour > 11 && hour <= 17) {
						setTramoSeleccionado(tramo3);
					} else if (hour > 17 && hour < 24) {
						setTramoSeleccionado(tramo4);
					}
				} else if (prev.getmWhen().equals("tomorrow")) {
					// Tomorrow's forecast shows its date without highlighting any row.
					mFecha.setText(dateFormat.format(prev.getFecha()));
				}
			} else {
				setErrorData();
			}
		}
	}

	/**
	 * Callers reach this only with a non-null prev, because getmWhen is read to choose the
	 * tomorrow or today message.
	 */
	private void setErrorData() {
		String noPrev;
		if (prev.getmWhen().equals("tomorrow")) {
			noPrev = activity.getString(R.string.no_prev_tomorrow);
		} else {
			noPrev = activity.getString(R.string.no_prev_today);
		}

		mDescripcion.setText(noPrev);

		info.setVisibility(View.INVISIBLE);
		sombra.setVisibility(View.GONE);
		horario.setVisibility(View.GONE);
	}

	/**
	 * Gives the chosen row the highlight color and clears the other three, so exactly one row
	 * stays marked.
	 */
	private void setTramoSeleccionado(View tramo) {

		tramo.setBackgroundColor(Color.parseColor("#ebebeb"));
		if (tramo != tramo1)
			tramo1.setBackgroundColor(Color.TRANSPARENT);
		if (tramo != tramo2)
			tramo2.setBackgroundColor(Color.TRANSPARENT);
		if (tramo != tramo3)
			tramo3.setBackgroundColor(Color.TRANSPARENT);
		if (tramo != tramo4)
			tramo4.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected boolean shouldConnectToService() {
		return true;
	}

	@Override
	protected Class<?> getServiceClass() {
		return TumeteoService.class;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
		// The binder must be TumeteoService's own binder class, otherwise the cast throws
		// ClassCastException.
		TumeteoService.TumeteoServiceBinder bind = (TumeteoService.TumeteoServiceBinder) binder;
		mService = bind.getService();
		// This download happens only when initValues or downloadPrevision, while unbound, flagged
		// one.
		if (needToDownload) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ciudad", Constants.ID_CIUDAD);
			mService.getPrevision(params, this);
		}
	}

	@Override
	protected void handleServiceDisconnected() {
		mService = null;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.prevision_hoy;
	}

	@Override
	protected void initValues() {
		// Runs from ParentFragment.onCreate after restoreInstance, so prev may already hold a
		// saved forecast here.
		mApp = TuMeteoApp.getInstance();
		// WEATHER_DATA_REFRESH_TIME is multiplied by 1000 to compare with milliseconds. Once that
		// much time has passed since the last download, a refresh is flagged whatever prev holds.
		if ((System.currentTimeMillis() - mApp.getLastTimePrevisionExecuted()) > Constants.WEATHER_DATA_REFRESH_TIME * 1000) {
			needToDownload = true;
		} else if (prev == null) {
			// Without a saved forecast, the copy cached on TuMeteoApp for this tab is used, and a
			// download is flagged if that is null too.
			if (parentTag.equals("Hoy")) {
				prev = mApp.getmHoy();
			} else if (parentTag.equals("Mañana")) {
				prev = mApp.getmManaña();
			}

			if (prev == null) {
				needToDownload = true;
			}
		} else if (parentTag.equals("Hoy")) {
			Calendar prevCalendar = Calendar.getInstance();
			prevCalendar.setTime(prev.getFecha());
			int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_MONTH);
			if (prevDay != day) {
				needToDownload = true;
			}
		} else if (parentTag.equals("Mañana")) {
			Calendar prevCalendar = Calendar.getInstance();
			prevCalendar.setTime(prev.getFecha());
			prevCalendar.add(Calendar.DAY_OF_YEAR, -1);
			int prevDay = prevCalendar.get(Calendar.DAY_OF_MONTH);
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_MONTH);
			if (prevDay != day) {
				needToDownload = true;
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mDificultad = (TextView) fragment.findViewById(R.id.dificultad);
		mCv = (CircularView) fragment.findViewById(R.id.circular_view);
		mMaxCompleto = (TextView) fragment.findViewById(R.id.maxima_completo);
		mFecha = (TextView) fragment.findViewById(R.id.fecha);
		mTempT1 = (TextView) fragment.findViewById(R.id.maxima_t1);
		mTempT2 = (TextView) fragment.findViewById(R.id.maxima_t2);
		mTempT3 = (TextView) fragment.findViewById(R.id.maxima_t3);
		mTempT4 = (TextView) fragment.findViewById(R.id.maxima_t4);
		mViento1 = (TextView) fragment.findViewById(R.id.viento_t1);
		mViento2 = (TextView) fragment.findViewById(R.id.viento_t2);
		mViento3 = (TextView) fragment.findViewById(R.id.viento_t3);
		mViento4 = (TextView) fragment.findViewById(R.id.viento_t4);
		mIconT1 = (ImageView) fragment.findViewById(R.id.icon_t1);
		mIconT2 = (ImageView) fragment.findViewById(R.id.icon_t2);
		mIconT3 = (ImageView) fragment.findViewById(R.id.icon_t3);
		mIconT4 = (ImageView) fragment.findViewById(R.id.icon_t4);
		mDescripcion = (TextView) fragment.findViewById(R.id.descripcion);
		info = fragment.findViewById(R.id.info);
		sombra = fragment.findViewById(R.id.sombra);
		horario = fragment.findViewById(R.id.horario);
		tramo1 = fragment.findViewById(R.id.tramo_1);
		tramo2 = fragment.findViewById(R.id.tramo_2);
		tramo3 = fragment.findViewById(R.id.tramo_3);
		tramo4 = fragment.findViewById(R.id.tramo_4);
	}

	@Override
	protected void initListeners() {
		// no listener para esta pantalla

	}

	@Override
	protected void workWithViews() {

		// Logs a Flurry event naming the tab shown. Rendering happens here only when a forecast is
		// already in hand; otherwise onDownloadCompleted draws it later.
		if (parentTag.equals("Hoy")) {
			FlurryAgent.logEvent("Mostrar hoy");
		} else if (parentTag.equals("Mañana")) {
			FlurryAgent.logEvent("Mostrar mañana");
		}

		if (prev != null) {
			setPrevision();
		}
	}

	@Override
	protected void handleClick(View v) {

	}

	@Override
	protected void saveInstance(Bundle outState) {
		// Prevision is stored as a Serializable, so a recreated fragment can redraw without
		// downloading.
		outState.putSerializable("prev", prev);

	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {
		prev = (Prevision) savedInstance.getSerializable("prev");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * While the service is unbound, sets needToDownload so handleServiceConnected starts the
	 * download.
	 */
	private void downloadPrevision() {
		// While bound, the request goes straight to the service with this fragment as the
		// callback.
		if (mService != null) {

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("ciudad", Constants.ID_CIUDAD);

			mService.getPrevision(params, this);
		} else {
			needToDownload = true;
		}
	}

	@Override
	public void onDownloadCompleted(Bundle extras) {
		// hemos descargado una nueva prevision
		if (parentTag.equals("Hoy")) {
			prev = mApp.getmHoy();
		} else if (parentTag.equals("Mañana")) {
			prev = mApp.getmManaña();
		}
		// setPrevision touches views, so it is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setPrevision();
			}
		});
	}
}
