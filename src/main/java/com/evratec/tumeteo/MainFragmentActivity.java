/*
 * Runs the app's main screen: a content area that swaps fragments, a left sliding menu with three
 * entries and a right sliding menu with a pull-to-refresh list of live weather items fetched
 * through a bound service. onCreate prepares location criteria and pending intents, the shared
 * image loader, both menus, the custom action bar and the current fragment, and finally passes the
 * launching intent to onNewIntent. onResume binds the service and starts location updates, and
 * onPause undoes both, so requestLocationUpdates and disableLocationUpdates run as a pair around
 * the registered receiver. The newTweets flag, set by the app preference, the list adapter,
 * notifications and downloads, picks which options menu is inflated and is cleared once that menu
 * is built. mMobilePos is shared by the location listeners and the position getters.
 */
package com.evratec.tumeteo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evratec.tumeteo.adapters.MenuLateralAdapter;
import com.evratec.tumeteo.adapters.MenuLateralSecundarioAdapter;
import com.evratec.tumeteo.fragments.ConfiguracionFragment;
import com.evratec.tumeteo.fragments.ParentFragment;
import com.evratec.tumeteo.fragments.SobreTumeteoFragment;
import com.evratec.tumeteo.fragments.TabFakeFragment;
import com.evratec.tumeteo.gps.GPSConstants;
import com.evratec.tumeteo.gps.ILastLocationFinder;
import com.evratec.tumeteo.gps.LocationChangedReceiver;
import com.evratec.tumeteo.gps.LocationUpdateRequester;
import com.evratec.tumeteo.gps.PassiveLocationChangedReceiver;
import com.evratec.tumeteo.gps.PlatformSpecificImplementationFactory;
import com.evratec.tumeteo.services.TumeteoService;
import com.evratec.tumeteo.views.PullToRefreshListView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Random;

/**
 * Lint API-level warnings are suppressed for the whole class. The two interfaces let the app
 * request a live weather refresh and let the service report a finished download back here.
 */
@SuppressLint("NewApi")
public class MainFragmentActivity extends SlidingFragmentActivity implements
		TuMeteoApp.OnRefreshTiempoEnVivo, TumeteoService.DownloadCompleted {

	private ActionBar ab;
	private TextView title;
	private ListView mMenuLateral;
	private PullToRefreshListView mMenuLateralSecundario;
	private MenuLateralAdapter mainAdapter;
	private MenuLateralSecundarioAdapter menuSecundarioAdapter;
	private View actionBarCustomView;
	private Vibrator mVibrator;
	private FragmentManager fragmentManager;
	private ParentFragment mCurrentFragment;
	private SlidingMenu menu;
	private TuMeteoApp mApp;
	private ImageView mImagenMeteorologo;
	/**
	 * Index of the chosen left-menu entry, 0 to 2, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private int selectedPosition;
	/**
	 * Chooses the options menu variant in onCreateOptionsMenu, which resets it to false after
	 * inflating the variant.
	 */
	private boolean newTweets;
	/**
	 * Time of the last accepted or rejected click, in milliseconds, compared by shouldClick. It is
	 * seeded in onCreate, so a click within 350 ms of creation is ignored.
	 */
	private long lastClick;

	private int menuRes = R.menu.activity_main_fragment;

	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; the refresh paths call
	 * it directly.
	 */
	private TumeteoService mService;

	/**
	 * Both pending intents use request code 0 but target different receiver classes, so they stay
	 * separate broadcasts.
	 */
	private PendingIntent locationListenerPendingIntent;
	private PendingIntent locationListenerPassivePendingIntent;
	private LocationManager locationManager;
	private Criteria criteria;
	private ILastLocationFinder lastLocationFinder;
	private LocationUpdateRequester locationUpdateRequester;
	/**
	 * Filled by the one-shot listener or getLastKnownLocation, or lazily from saved preferences in
	 * getmMobilePos.
	 */
	private LatLng mMobilePos;

	/**
	 * Passed to bindService in onResume and unbindService in onPause.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service is bound locally, so its IBinder can be cast to
			// a concrete class and the service accessed directly.
			TumeteoService.TumeteoServiceBinder binder = (TumeteoService.TumeteoServiceBinder) service;
			mService = binder.getService();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// The connection with the service has been lost.
			mService = null;
		}
	};

	/**
	 * Gives a 10 ms haptic tick. The message is ignored, so the click handlers call it directly
	 * with null; returning false marks the message as not handled.
	 */
	private Handler.Callback vibraCallback = new Handler.Callback() {
		public boolean handleMessage(Message m) {
			mVibrator.vibrate(10);
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		locationManager = (LocationManager) this
		        .getSystemService(Context.LOCATION_SERVICE);
		// Get the criteria you'd like to use when selecting a single
		// location provider to use by default when polling for a single
		// location update.
		criteria = new Criteria();
		// The GPS flag trades accuracy for battery: fine accuracy when set, low power otherwise.
		if (GPSConstants.USE_GPS_WHEN_ACTIVITY_VISIBLE)
		  criteria.setAccuracy(Criteria.ACCURACY_FINE);            
		else
		  criteria.setPowerRequirement(Criteria.POWER_LOW);  

		// Pass in a pending intent. The location manager will call back to this when it has an update.
		Intent activeIntent =
		  new Intent(this,LocationChangedReceiver.class);
		// FLAG_UPDATE_CURRENT keeps an existing matching pending intent and replaces its extras,
		// so repeated onCreate calls reuse the same broadcast.
		locationListenerPendingIntent =
		  PendingIntent.getBroadcast(this, 0,
		    activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent passiveIntent =
		  new Intent(this,PassiveLocationChangedReceiver.class);
		locationListenerPassivePendingIntent =
		  PendingIntent.getBroadcast(this, 0,
		    passiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		 // The factory picks the finder for the platform; its one-shot results land in
		 // oneShotLastLocationUpdateListener and update mMobilePos.
		 lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(this);
		 lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);  

		locationUpdateRequester = PlatformSpecificImplementationFactory.getLocationUpdateRequester(locationManager);
		
		
		// Must come before any findViewById below, which look up views in this layout or in the
		// behind view set next.
		setContentView(R.layout.activity_main_fragment);


		// set the Behind View

		setBehindContentView(R.layout.side_menu);

		mApp = TuMeteoApp.getInstance();
		// Registers this activity for the app's live weather refresh callbacks.
		mApp.setCallback(this);

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(this.getCacheDir()))
				.threadPoolSize(3).build();

		// The singleton must be initialised before loadImagenMeteorologo runs further down.
		ImageLoader.getInstance().init(config);

		// Starts from the stored preference; the adapter check below can only raise it to true.
		newTweets = mApp.getShouldMarkNewTweets();

		lastClick = System.currentTimeMillis();

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// A non-null bundle means the activity is being recreated, so the saved menu position is
		// restored and the reopen event is logged.
		if (savedInstanceState != null) {
			FlurryAgent.logEvent("Reabre");
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		} else {
			selectedPosition = 0;
		}

		mMenuLateral = (ListView) findViewById(R.id.menu_lateral);

		mainAdapter = new MenuLateralAdapter(this, vibraCallback);
		mainAdapter.setPositionSelected(selectedPosition);
		mMenuLateral.setAdapter(mainAdapter);
		mMenuLateral.setDivider(this.getResources().getDrawable(
				R.color.divider));
		mMenuLateral.setSelector(android.R.color.transparent);

		// Highlights the tapped row, shows that entry's fragment, retitles the bar, closes the
		// menu and dims the other rows.
		mMenuLateral.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listView, View item,
					int position, long id) {
				ImageView mIcon = (ImageView) item.findViewById(R.id.imageView1);
				TextView mText = (TextView) item.findViewById(R.id.text);

				mText.setTextColor(Color.parseColor("#1695bf"));
				fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				selectedPosition = position;

				// Only positions 0 to 2 swap the fragment; any other position still runs the steps
				// after the switch.
				switch (position) {
				case 0:

					// Ahora
					mIcon.setImageResource(R.drawable.menu_lateral_el_tiempo_on);
					// The fragment is looked up by tag first so replace reuses an existing
					// instance instead of adding a duplicate; a new one is made only when none is
					// registered.
					mCurrentFragment = (ParentFragment) fragmentManager
							.findFragmentByTag("Tabs");

					if (mCurrentFragment == null) {
						mCurrentFragment = TabFakeFragment.newInstance("Tabs",
								R.drawable.action_bar_icon_main);
					}
					fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
					fragmentTransaction.replace(R.id.fragment_container,
							mCurrentFragment, "Tabs");
					// commitAllowingStateLoss still commits after state has been saved, at the
					// cost of the change being lost if the activity is recreated.
					fragmentTransaction.commitAllowingStateLoss();
					setTitle(getString(R.string.fragment_now));

					break;
				case 1:

					// Configuracion
					mIcon.setImageResource(R.drawable.menu_lateral_configuracion_on);
					mCurrentFragment = (ParentFragment) fragmentManager
							.findFragmentByTag("Configuracion");

					if (mCurrentFragment == null) {
						mCurrentFragment = ConfiguracionFragment.newInstance(
								"Configuracion", R.drawable.action_bar_icon_main);
					}
					fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
					fragmentTransaction.replace(R.id.fragment_container,
							mCurrentFragment, "Configuracion");
					fragmentTransaction.commitAllowingStateLoss();
					setTitle(getString(R.string.fragment_configuration));

					break;
				case 2:

					mIcon.setImageResource(R.drawable.menu_lateral_sobre_tumeteo_on);
					// Sobre Tumeteo
					mCurrentFragment = (ParentFragment) fragmentManager
							.findFragmentByTag("SobreTumeteo");

					if (mCurrentFragment == null) {
						mCurrentFragment = SobreTumeteoFragment.newInstance(
								"SobreTumeteo", R.drawable.action_bar_icon_main);
					}
					fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
					fragmentTransaction.replace(R.id.fragment_container,
							mCurrentFragment, "SobreTumeteo");
					fragmentTransaction.commitAllowingStateLoss();
					setTitle(getString(R.string.fragment_about_us));

					break;

				}

				// Runs the committed transaction now, before the menu slide-in is scheduled.
				fragmentManager.executePendingTransactions();

				// The 150 ms delay gives the fade animation a head start before the content slides
				// back over the menu.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						menu.showContent();
					}

				}, 150);

				removeSelections((ListView) listView, position);
			}
		});

		// Screen width in pixels sizes the custom action bar view and three quarters of it sizes
		// the menus, e.g. 720 px gives a 540 px menu.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.actionBarCustomView = inflater.inflate(R.layout.action_bar_custom_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		actionBarCustomView.setLayoutParams(lp);
		title = (TextView) actionBarCustomView.findViewById(R.id.action_bar_title);
		title.setText("Ahora");

		// Shared by the home button and the title: each tap vibrates and toggles the left menu.
		// The vibration is posted so it runs after this handler returns.
		View.OnClickListener ocl = new View.OnClickListener() {

			public void onClick(View v) {

				new Handler().post(new Runnable() {

					public void run() {
						vibraCallback.handleMessage(null);
					}

				});

				if (!menu.isMenuShowing()) {
					menu.showMenu();
				} else {
					menu.showContent();
				}

			}
		};

		ab = getSupportActionBar();
		// Only the custom view is shown, so the standard title and home icon are hidden.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(this.actionBarCustomView);

		actionBarCustomView.findViewById(R.id.home_button).setOnClickListener(
				ocl);
		title.setOnClickListener(ocl);

		menu = getSlidingMenu();
		// LEFT_RIGHT uses side_menu as the left menu and right_side_menu, set below, as the right
		// one.
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setBackgroundColor(Color.parseColor("#232426"));
		// TOUCHMODE_MARGIN lets only swipes from the screen edge drag the menus open.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setSecondaryMenu(R.layout.right_side_menu);
		menu.setShadowWidth(35);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setSecondaryShadowDrawable(R.drawable.shadowright);
		menu.setBehindWidth(width * 3 / 4);

		// Closing either menu marks the live items as read, redraws the list and rebuilds the
		// options menu.
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			public void onClosed() {
				mApp.setTweetsRead();
				menuSecundarioAdapter.notifyDataSetChanged();
				invalidateOptionsMenu();

			}
		});

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			public void onOpened() {
				FlurryAgent.logEvent("Meteo Live");
			}
		});

		mMenuLateralSecundario = (PullToRefreshListView) findViewById(R.id.menu_lateral_secundario);

		// Pulling the list asks the bound service for live weather; results return through
		// onDownloadCompleted, which ends the refresh spinner.
		mMenuLateralSecundario.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				mService.getTiempoEnVivo(MainFragmentActivity.this);
			}

		});

		menuSecundarioAdapter = new MenuLateralSecundarioAdapter(this);

		// Unread items in the adapter force the new-items menu even if the stored preference said
		// otherwise.
		if (menuSecundarioAdapter.hasNewTweets()) {
			newTweets = true;
		}

		mMenuLateralSecundario.setAdapter(menuSecundarioAdapter);
		mMenuLateralSecundario.setSelector(android.R.color.transparent);

		mImagenMeteorologo = (ImageView) findViewById(R.id.foto_meteorologo);
		loadImagenMeteorologo();

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// On recreation the fragment saved under "currentFragment" is fetched; it is shown if the
		// manager already re-added it, otherwise added under its own tag.
		if (savedInstanceState != null) {
			mCurrentFragment = (ParentFragment) fragmentManager.getFragment(
					savedInstanceState, "currentFragment");

			if (mCurrentFragment.isAdded()) {
				fragmentTransaction.show(mCurrentFragment);
			} else {
				fragmentTransaction
						.add(R.id.fragment_container, mCurrentFragment,
								mCurrentFragment.getParentTag());
			}

			title.setText(savedInstanceState.getString("actionBarTitle"));

		} else {
			// A fresh start shows the Tabs fragment, matching position 0 and the Tabs case of the
			// click handler.
			mCurrentFragment = TabFakeFragment.newInstance("Tabs",
					R.drawable.action_bar_icon_main);
			fragmentTransaction.add(R.id.fragment_container, mCurrentFragment, "Tabs");
		}

		fragmentTransaction.commitAllowingStateLoss();

		// Opened from a notification through the splash, the extras are handled as a new intent.
		onNewIntent(getIntent());
	}

	/**
	 * Loads the forecaster photo asynchronously from Constants.RUTA_METEOROLOGO. On success the
	 * bitmap is shown; on failure one of three bundled pictures is chosen at random. Any exception
	 * from the loadImage call is dropped and the view keeps its current image.
	 */
	public void loadImagenMeteorologo() {

		try {

			ImageLoader.getInstance().loadImage(
					Constants.RUTA_METEOROLOGO, new ImageLoadingListener() {

						public void onLoadingStarted(String imageUri, View view) {
						}

						public void onLoadingFailed(String imageUri, View view, FailReason arg0) {

							// Fall back to a random bundled picture
							Random ran = new Random();
							// nextInt(3) returns 0, 1 or 2, one per branch; e.g. 1 picks the
							// second picture.
							int randomNum = ran.nextInt(3);

							if (randomNum == 0)
								mImagenMeteorologo
										.setImageResource(R.drawable.sobre_tumeteo_emi);
							else if (randomNum == 1)
								mImagenMeteorologo
										.setImageResource(R.drawable.sobre_tumeteo_kike);
							else if (randomNum == 2)
								mImagenMeteorologo
										.setImageResource(R.drawable.sobre_tumeteo_nuria);
						}

						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							mImagenMeteorologo.setImageBitmap(bitmap);

						}

						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} catch (Exception e) {

		}

	}

	/**
	 * Only the presence of the "shouldOpenLateralMenu" key matters, not its value. It opens the
	 * right menu when no menu is showing, syncs newTweets with the adapter, rebuilds the options
	 * menu, redraws the list and stops the refresh spinner. onCreate calls it too, so launch
	 * extras get the same handling.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("shouldOpenLateralMenu")) {
				if (!menu.isMenuShowing()) {
					menu.showSecondaryMenu();
					FlurryAgent.logEvent("Meteo Live");
				}
				if (menuSecundarioAdapter.hasNewTweets()) {
					newTweets = true;
				} else {
					newTweets = false;
				}

				invalidateOptionsMenu();
				menuSecundarioAdapter.notifyDataSetChanged();
				mMenuLateralSecundario.onRefreshComplete();
			}
		}
	}

	/**
	 * Greys the text and sets the off icon on every visible row except the chosen one. The child
	 * index i is treated as the adapter position, which matches while the first row is the first
	 * visible child.
	 */
	private void removeSelections(ListView listView, int position) {
		int size = listView.getChildCount();
		for (int i = 0; i < size; i++) {
			if (i != position) {
				View item = listView.getChildAt(i);
				ImageView mIcon = (ImageView) item.findViewById(R.id.imageView1);
				TextView mText = (TextView) item.findViewById(R.id.text);

				mText.setTextColor(Color.parseColor("#aaaaaa"));

				switch (i) {
				case 0:
					mIcon.setImageResource(R.drawable.menu_lateral_el_tiempo_off);
					break;
				case 1:
					mIcon.setImageResource(R.drawable.menu_lateral_configuracion_off);
					break;
				case 2:
					mIcon.setImageResource(R.drawable.menu_lateral_sobre_tumeteo_off);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Binding with BIND_AUTO_CREATE starts the service if needed; mService is filled later in
	 * onServiceConnected. Location requests also register locProviderDisabledReceiver, which
	 * onPause unregisters.
	 */
	@Override
	protected void onResume() { 
		super.onResume();

		mApp.activityResumed();
		FlurryAgent.logEvent("Inicia");
		
		bindService(new Intent(this, TumeteoService.class), mConnection, Context.BIND_AUTO_CREATE);

		requestLocationUpdates();
	}

	/**
	 * Order: stop the service if bound, end the analytics session, cancel the one-shot finder,
	 * remove location updates and the receiver, then unbind.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mApp.activityPaused();

		if (mService != null) {
			mService.stopSelf();
		}

		FlurryAgent.onEndSession(this);
		
		lastLocationFinder.cancel();

		disableLocationUpdates();
		
		unbindService(mConnection);
	}

	/**
	 * Saves the menu position, the bar title and a reference to the current fragment for onCreate
	 * to restore; super is called last.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		FlurryAgent.logEvent("Minimiza");
		outState.putInt("selectedPosition", selectedPosition);
		outState.putString("actionBarTitle", title.getText().toString());

		fragmentManager.putFragment(outState, "currentFragment",
				mCurrentFragment);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Example: onDownloadCompleted sets newTweets and invalidates, so the new-items menu is
	 * inflated and the flag cleared; the next invalidation, e.g. when a menu closes, shows the
	 * default menu again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (newTweets == false)
			getSupportMenuInflater().inflate(menuRes, menu);
		else {
			getSupportMenuInflater().inflate(R.menu.activity_main_fragment_nuevo,
					menu);
			newTweets = false;
		}
		
		return true;
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this must follow a matching requestLocationUpdates. The one-shot finder and passive updates
	 * are stopped here only when the activity is finishing, so passive updates keep running across
	 * ordinary pauses.
	 */
	protected void disableLocationUpdates() {
	  unregisterReceiver(locProviderDisabledReceiver);
	  locationManager.removeUpdates(locationListenerPendingIntent);
	  locationManager.removeUpdates(bestInactiveLocationProviderListener);
	  // Cancel the oneShotLocationUpdateListener
	  if (isFinishing()) lastLocationFinder.cancel();
	  // Disable passive background location updates.
	  if (GPSConstants.DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT)
	    if (isFinishing())
	      locationManager.removeUpdates(locationListenerPassivePendingIntent);
	}

	/**
	 * Debounced through shouldClick. Home toggles the left menu, tiempo_actual opens the right one
	 * or closes whichever menu is showing. It returns true even for rejected clicks and unmatched
	 * items, so the event is always consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (shouldClick(System.currentTimeMillis())) {

			switch (item.getItemId()) {
			case android.R.id.home:
				new Handler().post(new Runnable() {

					public void run() {

						vibraCallback.handleMessage(null);
					}

				});

				if (!menu.isMenuShowing()) {
					menu.showMenu();
				} else {
					menu.showContent();
				}

				break;

			case R.id.tiempo_actual:
				new Handler().post(new Runnable() {

					public void run() {

						vibraCallback.handleMessage(null);
					}

				});

				if (!menu.isMenuShowing()) {
					menu.showSecondaryMenu();
					FlurryAgent.logEvent("Meteo Live");
				} else {
					menu.showContent();
				}

				break;
			}

		}
		return true;

	}

	/**
	 * A click counts only if more than 350 ms passed since the previous one, accepted or not,
	 * because lastClick is updated either way. Example: clicks at 1000, 1200 and 1500 ms accept
	 * only 1000; 1500 is 300 ms after 1200.
	 */
	public synchronized boolean shouldClick(long clickTime) {

		boolean ret = false;

		if (Math.abs(lastClick - clickTime) > 350) {
			ret = true;
		}

		lastClick = clickTime;

		return ret;
	}

	/**
	 * A String overload, distinct from Activity.setTitle(CharSequence): it writes the custom bar's
	 * TextView, not the window title.
	 */
	public void setTitle(String mTitle) {
		title.setText(mTitle);
	}

	/**
	 * Needs the service to be bound; the result arrives in onDownloadCompleted.
	 */
	public void getTiempoEnVivo() {
		mService.getTiempoEnVivo(this);
	}

	/**
	 * Same refresh as getTiempoEnVivo, reached through the app's refresh callback.
	 */
	public void onNewNotification() {
		mService.getTiempoEnVivo(this);
	}

	/**
	 * Falls back to the position saved in preferences only while no fix is cached; once set, it
	 * stays until a listener or getLastKnownLocation overwrites it.
	 */
	public LatLng getmMobilePos() {
		
		if (mMobilePos == null)
		{
			mMobilePos = mApp.restoreLocationFromSavedPreferences(this);
		}
		
		return mMobilePos;
	}

	/**
	 * Builds a new adapter from fresh data instead of updating the old one; extras are unused. The
	 * flag, the options menu and the spinner are then handled as in onNewIntent.
	 */
	public void onDownloadCompleted(Bundle extras) {
		menuSecundarioAdapter = new MenuLateralSecundarioAdapter(this);
		mMenuLateralSecundario.setAdapter(menuSecundarioAdapter);

		if (menuSecundarioAdapter.hasNewTweets()) {
			newTweets = true;
		} else {
			newTweets = false;
		}

		invalidateOptionsMenu();
		menuSecundarioAdapter.notifyDataSetChanged();
		mMenuLateralSecundario.onRefreshComplete();			
	}
	
	/**
	 * Only onLocationChanged acts: non-null fixes replace mMobilePos and null ones are ignored.
	 */
	protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {
		  public void onLocationChanged(Location l) {
			if (l != null) {
				mMobilePos = new LatLng(l.getLatitude(), l.getLongitude());
			}
					
		  }
		  public void onProviderDisabled(String provider) {}
		  public void onProviderEnabled(String provider) {}
		  public void onStatusChanged(String provider, int status,
		  Bundle extras) {}
	 };

	 /**
	  * Listens on the better but disabled provider; when it is enabled, the requests are redone so
	  * the better provider gets used.
	  */
	 protected LocationListener bestInactiveLocationProviderListener = new LocationListener() {
		  public void onLocationChanged(Location l) {}
		  public void onProviderDisabled(String provider) {}
		  public void onProviderEnabled(String provider) {
		    // Requery for best provider and request updates as required.
		    requestLocationUpdates();
		  }
		  public void onStatusChanged(String provider, int status,
		  Bundle extras) {}
	 };
	 
	 /**
	  * A missing KEY_PROVIDER_ENABLED extra defaults to false and is treated as a disable, so it
	  * also triggers a requery.
	  */
	 protected BroadcastReceiver locProviderDisabledReceiver = new BroadcastReceiver() {
		  public void onReceive(Context context, Intent intent) {
		    boolean locationProviderDisabled = 
		      !intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED,false);
		    // Requery for best provider and request updates as required.
		    if (locationProviderDisabled) requestLocationUpdates();
		  }
		};
	 
	 /**
	  * Asks the finder for the best fix within MAX_DISTANCE and newer than now minus MAX_TIME. A
	  * found fix also updates mMobilePos; null is returned when none qualifies.
	  */
	 public Location getLastKnownLocation() {
		  Location lastKnownLocation =
		    lastLocationFinder.getLastBestLocation(GPSConstants.MAX_DISTANCE,
		                                           System.currentTimeMillis()-GPSConstants.MAX_TIME);
		  
		  if (lastKnownLocation != null) {
				mMobilePos = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		  }
		  
		  return lastKnownLocation;
	 }
	 
	 /**
	  * Starts active and passive updates, registers the provider-disabled receiver, then compares
	  * the best provider overall with the best enabled one. Example: fine accuracy with GPS off
	  * and network on gives "gps" versus "network", so the listener watches gps with 0 ms and 0 m
	  * limits and callbacks on the main looper.
	  */
	 protected void requestLocationUpdates() {
		  locationUpdateRequester.requestLocationUpdates(GPSConstants.MAX_TIME,
		                                                 GPSConstants.MAX_DISTANCE,
		                                                 criteria,
		                                                 locationListenerPendingIntent);
		  locationUpdateRequester.requestPassiveLocationUpdates(GPSConstants.PASSIVE_MAX_TIME,
		                                                        GPSConstants.PASSIVE_MAX_DISTANCE,
		                                                        locationListenerPassivePendingIntent);
		  // Register a receiver that listens for when the provider I'm using has been disabled.
		  IntentFilter intentFilter = new IntentFilter(GPSConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
		  registerReceiver(locProviderDisabledReceiver, intentFilter);
		  // Requery for best provider and request updates on that basis.
		  String inactiveLocationProvider = locationManager.getBestProvider(criteria, false);
		  String activeLocationProvider = locationManager.getBestProvider(criteria, true);
		  if (inactiveLocationProvider != null &&
		    !inactiveLocationProvider.equals(activeLocationProvider)) {
		    locationManager.requestLocationUpdates(inactiveLocationProvider, 0, 0,
		      bestInactiveLocationProviderListener,
		      getMainLooper());
		  }
		}
}
