/*
 * Checks the right-hand live feed. Rows built by the adapter show a Spanish relative age, the text
 * without its "#MAD" tag and an unread marker that goes once the list is marked read. Pulling the
 * list down must reload three entries. A configuration fetched after a network change must show
 * its shorter list once the feed is opened again. openFeed waits out the action bar's early-tap
 * window, so the tests call it after startMain.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.tumeteo.adapters.MenuLateralSecundarioAdapter;
import com.evratec.tumeteo.datamodel.TiempoEnVivo;
import com.evratec.tumeteo.views.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Job 11: the live weather feed in the right menu.
 */
public class LiveFeedTest extends AppTest {

	@Test
	public void rowsTellTheirAgeAndWhetherTheyWereRead() throws Exception {
		// Ages in seconds are 30 min, 90 min, 5 h 1 min and 2 days 1 min. The extra minute keeps
		// each age past a whole unit, and 90 minutes showing as "Hace 1 hora" shows that hours are
		// rounded down.
		long[] ages = { 30 * 60, 90 * 60, 5 * 3600 + 60, 2 * 86400 + 60 };
		// Locale.US keeps the day and month names English whatever the default locale.
		SimpleDateFormat creado = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		for (int i = 0; i < ages.length; i++) {
			JSONObject json = new JSONObject().put("id", "" + i).put("texto", "Mensaje #MAD " + i)
					.put("creado", creado.format(new Date(System.currentTimeMillis() - ages[i] * 1000)));
			app().getDbHelper().getTiempoEnVivoRuntimeDao().create(new TiempoEnVivo(json));
		}
		String[] expected = { "Hace 30 minutos", "Hace 1 hora", "Hace 5 horas", "Hace 2 días" };
		MenuLateralSecundarioAdapter adapter = new MenuLateralSecundarioAdapter(app());
		FrameLayout parent = new FrameLayout(app());
		for (int i = 0; i < ages.length; i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.fecha)).getText().toString());
			assertEquals("Mensaje " + i, ((TextView) row.findViewById(R.id.text)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		}

		// The app's list is filled from the stored entries before they are marked read, and the
		// adapter is then told to redraw.
		app().setmTiempoEnVivoList(new java.util.ArrayList<TiempoEnVivo>(app().getDbHelper().getTiempoEnVivoRuntimeDao().queryForAll()));
		app().setTweetsRead();
		adapter.notifyDataSetChanged();
		assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void pullingTheFeedDownRefreshesItFromTheServer() throws Exception {
		MainFragmentActivity activity = startMain();
		// Emptying the stored feed first means the three rows waited for below can only come from
		// the refresh.
		app().getDbHelper().getTiempoEnVivoRuntimeDao().deleteBuilder().delete();
		final PullToRefreshListView list = (PullToRefreshListView) openFeed(activity);
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());

		long t = SystemClock.uptimeMillis();
		// A press near the top, two moves down to y 400 and a release make up the pull gesture.
		// Event times rise by 100 ms so they arrive in order.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 400, 0));
		// Header views, such as the pull header, are subtracted so only feed rows are counted.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
	}

	@Test
	public void theFeedShowsWhatANetworkChangeLeftInItOnceReopened() throws Exception {
		MainFragmentActivity activity = startMain();
		ListView list = openFeed(activity);
		assertEquals(3, list.getCount() - list.getHeaderViewsCount());

		String config = served("configv2_AND_MAD.json");
		// The regular expression removes the entry with id 1001 and its trailing comma from the
		// configuration, leaving two of the three entries.
		serve("configv2_AND_MAD.json", config.replaceFirst("\\{\"id\":\"1001\"[^}]*\\},", ""));
		try {
			// The broadcast reports a working connection, which makes the app download the
			// configuration again; the wait is on the stored count dropping to two.
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			waitFor(() -> app().getDbHelper().getTiempoEnVivoRuntimeDao().countOf() == 2);
		} finally {
			serve("configv2_AND_MAD.json", config);
		}
		// The feed is closed and opened again before the same list object is counted.
		activity.getSlidingMenu().showContent();
		idleFor(500);
		openFeed(activity);
		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
	}

	/** Taps the action bar item that opens the feed. */
	private static ListView openFeed(MainFragmentActivity activity) throws Exception {
		// The action bar drops a tap that comes within 350 ms of the activity's creation.
		Thread.sleep(400);
		// The assert fails here if the menu item could not be clicked, rather than later on a
		// missing list.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.tiempo_actual));
		idleFor(100);
		return (ListView) activity.findViewById(R.id.menu_lateral_secundario);
	}
}
