/*
 * Shows the current weather for the nearest station above a slideshow of tweet photos, driven by a
 * Handler timer that onStart creates and onStop removes. Each tick runs updateFragmentData, which
 * either asks the bound TumeteoService for pictures or shows the tweet at imagePosition, then
 * refreshes the scrolling info text. That refresh requests new weather once the data is older than
 * the refresh time. The service answers through onDownloadCompleted, which redraws the weather
 * views. A tap on the panel slides it up or down, guarded by animating, with mHidden recording its
 * position; expanding also moves the sun marker between sunrise and sunset.
 */
package com.evratec.tumeteo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evratec.tumeteo.Constants;
import com.evratec.tumeteo.MainFragmentActivity;
import com.evratec.tumeteo.R;
import com.evratec.tumeteo.TuMeteoApp;
import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.datamodel.TiempoActual;
import com.evratec.tumeteo.datamodel.Tweet;
import com.evratec.tumeteo.services.TumeteoService;
import com.evratec.tumeteo.views.MarqueeTextView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AhoraFragment extends ParentFragment implements TumeteoService.DownloadCompleted {

	private ImageView mIcono;

	private TextView mPrecipitacion;

	private TextView mTemperatura;

	private TextView mSensacionTermica;

	private TextView mViento;

	private TextView mPresionAtmosferica;

	private TextView mAmanece, mAnochece;

	private TextView mHumedad;

	private TextView mVisibilidad;

	private ImageView mFlechaViento;

	private View mLineaAmarilla, mLineaPuntos;

	private View mSoleteAmaneceAnochece;

	private TuMeteoApp mApp;

	/**
	 * True while the panel sits at its collapsed position; initValues sets it and each finished
	 * slide animation flips it.
	 */
	private boolean mHidden;

	private View mMediumView, mPanel;

	private TumeteoService mService;

	/**
	 * Index into the app's tweet list of the photo to show next; only onLoadingComplete advances
	 * it, so a failed load leaves it unchanged and the same tweet is tried again on the next tick.
	 */
	public int imagePosition = 0;

	private TiempoActual tiempoActual;

	private TextView mAutor, mHoraTweet;
	private ImageSwitcher mImSwitcher;

	private MarqueeTextView mInfoText;

	private Handler timerHandler;

	private Runnable timerRunnable;

	private long lastTimePicsExecuted;

	private long lastTimeWeatherExecuted;

	/**
	 * Twice the measured height of the medium view; used both as the panel's negative bottom
	 * margin and as the distance the panel slides.
	 */
	private int mLengthToMove;

	/**
	 * Set while a slide animation runs so that repeated taps cannot start a second, overlapping
	 * animation.
	 */
	private boolean animating;

	private Button sponsorButton;

	private TextView sponsorText;

	private TextView mNetworkIcon;

	public static AhoraFragment newInstance(String parentTag, int resIco) {
		AhoraFragment mFragment = new AhoraFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

	/**
	 * Returns the number of seconds the timer waits before the next tick; 3 unless a tweet is
	 * shown. A bound service with pictures older than PICS_REFRESH_TIME seconds gets a fresh
	 * picture request plus a live-weather request; an unattached fragment or empty list also
	 * triggers a picture request; otherwise the current tweet is shown.
	 */
	private int updateFragmentData() {

		List<Tweet> tweetList = mApp.getmTweetList();
		long now = System.currentTimeMillis();
		int delay = 3; // Default
		lastTimePicsExecuted = mApp.getLastTimePicsExecuted();
		// A stored timestamp of 0 means pictures were never fetched; treating it as now gives an
		// elapsed time of 0, so the first tick does not force a refresh.
		if (lastTimePicsExecuted == 0) {
			lastTimePicsExecuted = now;
		}

		long ellapsed = now - lastTimePicsExecuted;
		if (ellapsed > Constants.PICS_REFRESH_TIME * 1000 && mService != null) {
			mService.getTwitterPics(null, this);
			((MainFragmentActivity) getActivity()).getTiempoEnVivo();
		} else if (!isAdded() || tweetList == null || tweetList.size() == 0) {
			if (mService != null) {
				mService.getTwitterPics(null, this);
			}
		} else {

			// The tweet list can be replaced between ticks, so an index past its end wraps back to
			// the first tweet.
			if (imagePosition >= tweetList.size()) {
				imagePosition = 0;
			}

			Tweet mTweet = null;
			try {
				mTweet = tweetList.get(imagePosition);
			} catch (IndexOutOfBoundsException e) {
				// Second guard: if the list changed size after the check above, fall back to index
				// 0 instead of failing the tick.
				imagePosition = 0;
				mTweet = tweetList.get(imagePosition);
			}
			// The tweet decides how long it stays on screen; the timer reschedules itself with
			// this many seconds.
			delay = mTweet.getVisibleSeconds();
			showNextImage(mTweet);
		}
		// Runs on every tick, whichever branch was taken, so the network icon and age text stay
		// current.
		updateInfoText();

		return delay;

	}

	/**
	 * Shows the offline icon when the app reports no network, then measures the age of the weather
	 * data. Data younger than WEATHER_DATA_REFRESH_TIME seconds but older than a minute produces
	 * an "updated N minutes/hours ago" line. Stale data triggers a new weather request when
	 * online; stale data while offline changes nothing.
	 */
	private void updateInfoText() {
		if (mApp.isOffline()) {
			mNetworkIcon.setVisibility(View.VISIBLE);
		} else {
			mNetworkIcon.setVisibility(View.INVISIBLE);
		}
		long now = System.currentTimeMillis();
		lastTimeWeatherExecuted = mApp.getLastTimeWeatherExecuted();
		if (lastTimeWeatherExecuted == 0) {
			lastTimeWeatherExecuted = now;
		}
		long ellapsed = now - lastTimeWeatherExecuted;

		if (ellapsed < Constants.WEATHER_DATA_REFRESH_TIME * 1000) {
			// Si han pasado menos de un minuto no hacemos nada
			if (ellapsed > 60 * 1000) {
				String text = getString(R.string.actualized_sometime) + " ";
				// Actualizamos los datos en mInfoText.
				int minutes = (int) (ellapsed / (60 * 1000));
				// No hay datos de menos de un minuto
				if (minutes < 60) {
					text += " "
							+ minutes
							+ " "
							+ (minutes == 1 ? getString(R.string.minute)
									: getString(R.string.minutes));
				} else {
					int hours = minutes / 60;
					text += " "
							+ hours
							+ " "
							+ (hours == 1 ? getString(R.string.hora)
									: getString(R.string.horas));
				}

				// Appends the distance to the nearest station, formatted in the user's unit
				// preference, and the hashtag.
				int dist = mApp.getDistanceFromNearestStation(activity
						.getmMobilePos());
				String distKm = mApp.getDistanceInCurrentPreference(activity,
						String.valueOf(dist), true);
				text += ". " + getString(R.string.estacion_referencia) + " "
						+ distKm;
				text += " - " + getString(R.string.info_hashtag);
				// Only a changed text is set and re-focused, so the marquee is not restarted on
				// every tick while the minute count stays the same.
				if (!text.equals(mInfoText.getText().toString())) {
					mInfoText.setText(text);
					mInfoText.requestFocus();
					mInfoText.setSelected(true);
				}
			}
		} else {
			if (!mApp.isOffline()) {
				updateTiempoActual();
			}
		}
	}

	/**
	 * Loads the tweet image asynchronously through the shared ImageLoader; the views are updated
	 * in onLoadingComplete only while the fragment is still added, but imagePosition is advanced
	 * in either case. Any exception thrown while starting the load is swallowed and the tick
	 * continues.
	 */
	private void showNextImage(final Tweet mTweet) {
		try {
			ImageLoader.getInstance().loadImage(mTweet.getImg(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason reason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

							if (isAdded()) {
								Locale current = getResources()
										.getConfiguration().locale;
								// Languages other than Catalan and Spanish fall back to Spanish
								// (Spain) for formatting the tweet's hour.
								if (!current.getLanguage().equals("ca")
										&& !current.getLanguage().equals("es")) {
									current = new Locale("es", "ES");
								}
								Drawable d = new BitmapDrawable(getResources(),
										bitmap);
								mImSwitcher.setImageDrawable(d);

								mAutor.setText(getString(R.string.photo_by)
										+ " @" + mTweet.getUser());
								mHoraTweet.setText(mTweet.getHour(
										getString(R.string.date_formatter),
										current));

								// Text sponsor
								if (mTweet.getSponsorText() != null
										&& !mTweet.getSponsorText().equals("")) {
									sponsorText.setText(mTweet.getSponsorText());
									sponsorText.setVisibility(View.VISIBLE);
								} else {
									sponsorText.setText("");
									sponsorText.setVisibility(View.GONE);
								}

								// For link tweets the URL is stored as the button's tag, which
								// handleClick reads to open it; any other type clears and hides
								// the button.
								if (mTweet.getType().equals(Tweet.TYPE_LINK)) {
									if (mTweet.getButtonText() != null && !mTweet.getButtonText().equals("")) {
										sponsorButton.setText(mTweet.getButtonText());
									}
									if (mTweet.getUrl() != null&& !mTweet.getUrl().equals("")) {
										sponsorButton.setTag(mTweet.getUrl());
										sponsorButton.setVisibility(View.VISIBLE);
									}
								} else {
									sponsorButton.setTag(null);
									sponsorButton.setText("");
									sponsorButton.setVisibility(View.GONE);
								}
							}

							imagePosition++;
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Needs the activity's last known location; the nearest station goes to the service under the
	 * key "estacion", and the result returns through onDownloadCompleted. Without a location or a
	 * bound service nothing is requested.
	 */
	private void updateTiempoActual() {
		Location lastLoc = ((MainFragmentActivity) getActivity())
				.getLastKnownLocation();
		if (lastLoc != null) {
			LatLng lastLatLng = new LatLng(lastLoc.getLatitude(), lastLoc
					.getLongitude());
			Estacion mEstacion = mApp.getEstacionMasCercana(lastLatLng);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("estacion", mEstacion);
			if (mService != null) {
				mService.getTiempoActual(params, this);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initValues() {

		// Configures the ImageLoader singleton that showNextImage relies on: RGB_565 bitmaps,
		// memory and disc caching, a weak memory cache, an unlimited disc cache in the app cache
		// directory and three loader threads.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(activity.getCacheDir()))
				.threadPoolSize(3).build();
		ImageLoader.getInstance().init(config);

		mHidden = true;

		mApp = TuMeteoApp.getInstance();
		// Starts from the weather already held by the app so workWithViews can draw it before any
		// download finishes.
		tiempoActual = mApp.getmTiempoActual();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.ahora_fragment;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mInfoText = (MarqueeTextView) fragment.findViewById(R.id.info_text);
		mAutor = (TextView) fragment.findViewById(R.id.autor);

		mHoraTweet = (TextView) fragment.findViewById(R.id.hora_tweet);
		mImSwitcher = (ImageSwitcher) fragment
				.findViewById(R.id.imageSwitcher);

		mPanel = fragment.findViewById(R.id.panel);
		// Medium para calcular la medida adecuada del panel
		mMediumView = fragment.findViewById(R.id.medium);

		// Elementos de la lista
		mIcono = (ImageView) fragment.findViewById(R.id.tiempo_actual_icono);
		mPrecipitacion = (TextView) fragment
				.findViewById(R.id.precipitacion);
		mTemperatura = (TextView) fragment.findViewById(R.id.temperatura);
		mSensacionTermica = (TextView) fragment
				.findViewById(R.id.sensacion_termica);
		mViento = (TextView) fragment.findViewById(R.id.viento);
		mPresionAtmosferica = (TextView) fragment
				.findViewById(R.id.presion_atmosferica);
		mAmanece = (TextView) fragment.findViewById(R.id.amanece);
		mAnochece = (TextView) fragment.findViewById(R.id.anochece);
		mVisibilidad = (TextView) fragment.findViewById(R.id.visibilidad);
		mHumedad = (TextView) fragment.findViewById(R.id.humedad);
		mFlechaViento = (ImageView) fragment.findViewById(R.id.flecha_viento);
		mLineaAmarilla = fragment.findViewById(R.id.linea_amarilla);
		mLineaPuntos = fragment.findViewById(R.id.linea_puntos);

		mLineaPuntosAmarilla = ((LinearLayout) fragment
				.findViewById(R.id.linea_amarilla_puntos));
		mSoleteAmaneceAnochece = fragment
				.findViewById(R.id.solete_amanece_anochece);

		sponsorText = (TextView) fragment.findViewById(R.id.sponsorText);
		sponsorButton = (Button) fragment.findViewById(R.id.sponsorButton);

		mNetworkIcon = (TextView) fragment.findViewById(R.id.no_network_icon);

	}

	@Override
	protected void initListeners() {
		// The ImageSwitcher builds its two child views from this factory, and setImageDrawable in
		// showNextImage needs them; each one fills the frame with a center crop.
		mImSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			public View makeView() {
				// Create a new ImageView set it's properties
				ImageView iView = new ImageView(activity);
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return iView;
			}
		});
		sponsorButton.setOnClickListener(this);
		mPanel.setOnClickListener(this);
		mImSwitcher.setOnClickListener(this);
	}

	@Override
	protected void workWithViews() {
		FlurryAgent.logEvent("Ahora");

		mImSwitcher.setInAnimation(activity, android.R.anim.fade_in);
		mImSwitcher.setOutAnimation(activity, android.R.anim.fade_out);
		mMediumView.measure(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Example: a medium view measured at 80 px gives 160, so the panel gets a bottom margin of
		// -160 and sliding it up by 160 px shows the hidden part.
		mLengthToMove = mMediumView.getMeasuredHeight() * 2;

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPanel
				.getLayoutParams();
		lp.setMargins(0, 0, 0, -mLengthToMove);
		mPanel.setLayoutParams(lp);

		// Only draws when weather was already cached; otherwise the views wait for
		// onDownloadCompleted.
		if (tiempoActual != null) {
			setTiempoActual(activity);
		}

	}

	@Override
	protected void saveInstance(Bundle outState) {
		// The weather timestamp is read from the app, while the pictures timestamp comes from this
		// fragment's own field.
		outState.putSerializable("tiempoActual", tiempoActual);
		outState.putLong("lastTimeWeatherExecuted",
				mApp.getLastTimeWeatherExecuted());
		outState.putLong("lastTimePicsExecuted", lastTimePicsExecuted);

	}

	@Override
	protected void restoreInstance(Bundle savedInstance) {

		tiempoActual = (TiempoActual) savedInstance
				.getSerializable("tiempoActual");

		lastTimeWeatherExecuted = savedInstance
				.getLong("lastTimeWeatherExecuted");
		lastTimePicsExecuted = savedInstance.getLong("lastTimePicsExecuted");

	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.imageSwitcher:
			handleImageSwitcherClick();
			break;
		case R.id.sponsorButton:
			// The URL placed in the tag by showNextImage is opened with an ACTION_VIEW intent.
			String url = (String) sponsorButton.getTag();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.panel:
			movePanelUpAndDown();
			break;
		default:
			break;
		}
	}

	/**
	 * A 300 ms translationY animation: from the collapsed state the panel moves from 0 to
	 * -mLengthToMove, otherwise back to 0. Only when it ends is mHidden flipped; expanding then
	 * animates the sun, and collapsing snaps the sun back to x = 0 with a zero-length animation. A
	 * cancelled animation releases the guard without flipping mHidden.
	 */
	private void movePanelUpAndDown() {
		if (!animating) {
			animating = true;
			ObjectAnimator moveUpAndDown = null;
			if (mHidden) {
				moveUpAndDown = ObjectAnimator.ofFloat(mPanel, "translationY",
						0, -mLengthToMove);
			} else {
				moveUpAndDown = ObjectAnimator.ofFloat(mPanel, "translationY",
						-mLengthToMove, 0);

			}
			moveUpAndDown.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					if (mHidden) {
						mHidden = false;
						FlurryAgent.logEvent("Ahora extendido");
						animateDawnRise();
					} else {
						mHidden = true;
						ObjectAnimator moveSun = ObjectAnimator
								.ofFloat(mSoleteAmaneceAnochece,
										"translationX", 0);
						moveSun.setDuration(0);
						moveSun.start();
					}

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					animating = false;
				}
			});
			moveUpAndDown.setDuration(300);

			moveUpAndDown.start();
		}
	}

	/**
	 * With the panel expanded a tap collapses it; with it collapsed, pending ticks are dropped and
	 * one runs at once, skipping to the next photo.
	 */
	private void handleImageSwitcherClick() {
		if (!mHidden) {
			movePanelUpAndDown();
		} else {
			if (timerHandler != null) {
				timerHandler.removeCallbacksAndMessages(null);
				timerHandler.post(timerRunnable);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The panel starts collapsed after initValues, so every start begins by sliding it open.
		if (mHidden) {
			movePanelUpAndDown();
		}

		// A new runnable is built on each start, but a handler is created and posted only when
		// none exists; onStop nulls it, so just one chain of ticks runs.
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				int delay = updateFragmentData();
				// Reschedules itself; a returned delay of 3 posts the next tick 3000 ms later.
				timerHandler.postDelayed(this, delay * 1000);
			}
		};
		if (timerHandler == null) {
			timerHandler = new Handler();
			timerHandler.post(timerRunnable);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (timerHandler != null) {
			// Drops every pending tick so no update runs while the fragment is stopped.
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;

		}
	}

	private LinearLayout mLineaPuntosAmarilla;

	/**
	 * Target rotation of the wind arrow, in degrees.
	 */
	private float grados = 0;

	/**
	 * Settea los valores pasados a la vista
	 * 
	 * @param ctx
	 */
	public void setTiempoActual(Context ctx) {
		if (isAdded() && !isDetached()) {
			// Decimal point becomes a comma, and "null" or "0,0" is shown as "0"; for example
			// "1.5" becomes "1,5".
			String precipitacion = tiempoActual.getPrecipitacion().replace(".", ",");
			if (precipitacion.equals("null") || precipitacion.equals("0,0")) {
				precipitacion = "0";
			}
			mPrecipitacion.setText(getString(R.string.precipitation) + " "
					+ precipitacion + " " + getString(R.string.millimiters));

			mTemperatura.setText(mApp.getTemperatureInCurrentPreference(ctx,
					tiempoActual.getTemperatura()));
			mSensacionTermica.setText(mApp.getTemperatureInCurrentPreference(
					ctx, tiempoActual.getSensacionTermica()));

			mViento.setText(mApp.getSpeedInCurrentPreference(ctx,
					tiempoActual.getVientoVelocidad()));

			mPresionAtmosferica.setText(tiempoActual.getpAtmosferica() + " "
					+ getString(R.string.hecto_pascal));

			mAmanece.setText(tiempoActual.getAmanece() + " "
					+ getString(R.string.hour));
			mAnochece.setText(tiempoActual.getAnochece() + " "
					+ getString(R.string.hour));

			String visibilidad = tiempoActual.getVisibilidad();
			// "N/A" is shown as is; any other value is converted to the user's distance unit.
			mVisibilidad
					.setText(visibilidad.equals("N/A") ? visibilidad : mApp
							.getDistanceInCurrentPreference(ctx, visibilidad, true));

			mHumedad.setText(tiempoActual.getHumedad());

			// The reported direction minus 225 degrees; for example 90 rotates the arrow from 0 to
			// -135.
			grados = Float.parseFloat(tiempoActual.getViendoGrados()) - 45
					- 180;
			ObjectAnimator flechaViento = ObjectAnimator.ofFloat(mFlechaViento,
					"rotation", 0, grados);
			flechaViento.setDuration(500);
			flechaViento.start();

			// The icon is looked up by name among the app's drawables.
			mIcono.setImageResource(getResources().getIdentifier(
					tiempoActual.getWeatherIcon(), "drawable",
					mApp.getPackageName()));

			animateDawnRise();
			String text = getString(R.string.actualized_now);
			int dist = mApp
					.getDistanceFromNearestStation(activity.getmMobilePos());
			String distKm = mApp.getDistanceInCurrentPreference(ctx,
					String.valueOf(dist), true);
			text += ". " + getString(R.string.estacion_referencia) + " "
					+ distKm;
			text += " - " + getString(R.string.info_hashtag);
			final String textToShow = text;
			// The marquee text, focus and selection are applied on a later pass of the main
			// looper.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mInfoText.requestFocus();
					mInfoText.setSelected(true);
					mInfoText.setText(textToShow);
				}
			});

		}

	}

	/**
	 * Parses sunrise and sunset as "h:mm" in the US locale, moves both to today's date and
	 * computes the fraction of daylight already elapsed, clamped to 0–1. That fraction weights the
	 * two line segments and positions the sun marker. Example: with sunrise and sunset 12 hours
	 * apart and now 6 hours after sunrise the fraction is 0.5; on a 400 px line the sun moves to
	 * 200 px. Any parse or layout error is printed and nothing more changes.
	 */
	private void animateDawnRise() {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm", Locale.US);
		try {
			Date mAhora = new Date(System.currentTimeMillis());
			Date mDateAmanecer = sdf.parse(tiempoActual.getAmanece());
			mDateAmanecer.setYear(mAhora.getYear());
			mDateAmanecer.setMonth(mAhora.getMonth());
			mDateAmanecer.setDate(mAhora.getDate());
			Date mDateAnochecer = sdf.parse(tiempoActual.getAnochece());
			mDateAnochecer.setYear(mAhora.getYear());
			mDateAnochecer.setMonth(mAhora.getMonth());
			mDateAnochecer.setDate(mAhora.getDate());
			float total = (float) (mDateAnochecer.getTime() - mDateAmanecer
					.getTime());
			float porcentaje = (mAhora.getTime() - mDateAmanecer.getTime())
					/ total;
			// Limito el máximo entre el amanecer y el anochecer
			if (porcentaje < 0) {
				porcentaje = 0;
			} else if (porcentaje > 1) {
				porcentaje = 1;
			}
			// Asignamos los pesos a las dos líneas que forma el amanecer y el
			// anochecer
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mLineaAmarilla
					.getLayoutParams();
			llp.weight = 1 - porcentaje;
			LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) mLineaPuntos
					.getLayoutParams();
			llp1.weight = porcentaje;

			// getWidth returns 0 until the line has been laid out, which places the sun at the
			// start.
			int mWidth = mLineaPuntosAmarilla.getWidth();
			// Si antes del amanecer, no hacemos nada
			if (porcentaje > 0 && porcentaje <= 1) {
				mSoleteAmaneceAnochece.setVisibility(View.VISIBLE);
				float leftMargin = porcentaje * mWidth;
				// Keeps the whole sun inside the line: at a fraction of 0.99 on a 400 px line with
				// a 40 px sun, 396 is capped to 360.
				if (leftMargin > mWidth - mSoleteAmaneceAnochece.getWidth()) {
					leftMargin = mWidth - mSoleteAmaneceAnochece.getWidth();
				}
				ObjectAnimator moveSun = ObjectAnimator.ofFloat(
						mSoleteAmaneceAnochece, "translationX", leftMargin);
				moveSun.setDuration(600);
				moveSun.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean shouldConnectToService() {
		return true;
	}

	@Override
	protected void handleServiceConnected(IBinder binder) {
		// Keeps the service for later picture and weather requests and asks for the current
		// weather at once.
		TumeteoService.TumeteoServiceBinder bind = (TumeteoService.TumeteoServiceBinder) binder;
		mService = bind.getService();
		updateTiempoActual();

	}

	@Override
	protected void handleServiceDisconnected() {
		// Cleared so the null checks in the request paths skip calls while unbound.
		mService = null;
	}

	@Override
	protected Class<?> getServiceClass() {
		return TumeteoService.class;
	}

	@Override
	public void onDownloadCompleted(Bundle extras) {
		// The service reports which download finished through the "downloadType" extra.
		int downloadType = extras.getInt("downloadType");
		switch (downloadType) {
		// Only the current weather download is handled. It reloads tiempoActual from the app and
		// redraws the views.
		case TumeteoService.DOWNLOAD_TIEMPO_ACTUAL:
			tiempoActual = mApp.getmTiempoActual();
			setTiempoActual(activity);
			break;
		default:
			break;
		}
	}

}
