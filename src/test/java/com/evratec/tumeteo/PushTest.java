/*
 * Sends a push message through the broadcast the app receives and runs the message service it
 * started. Then it checks the notification text and that the feed holds three entries. The two
 * tests then tap the notification. With no running task, its intent goes through the splash to the
 * main screen with the feed open. With a task based on the main screen, the intent targets that
 * screen directly, and delivering it as a new intent opens the feed.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 12: a push message refreshes the live feed and posts a notification that opens it.
 */
public class PushTest extends AppTest {

	/** Delivers a push message as Android does and runs the service it starts. */
	private Notification push() throws Exception {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Llega la lluvia"));
		// The receiver only starts the service, and Robolectric does not run started services. So
		// the test builds the service from the started intent and runs one start command.
		Intent started = nextStartedService(GcmIntentService.class);
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Llega la lluvia", shadowOf(n).getContentText());
		// In the running-app test the feed was emptied first, so three entries there can only come
		// from the refresh the push triggers.
		assertEquals(3, app().getDbHelper().getTiempoEnVivoRuntimeDao().countOf());
		return n;
	}

	@Test
	public void notificationTapOpensTheFeedThroughTheSplashWhenTheAppIsNotRunning() throws Exception {
		Intent tap = shadowOf(push().contentIntent).getSavedIntent();
		Intent main = startFromSplash(tap);
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertTrue(activity.findViewById(R.id.menu_lateral_secundario).isShown());
	}

	@Test
	public void notificationTapOpensTheFeedInTheRunningApp() throws Exception {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
				startFromSplash(new Intent(app(), SplashActivity.class))).setup();
		MainFragmentActivity activity = controller.get();
		app().getDbHelper().getTiempoEnVivoRuntimeDao().deleteBuilder().delete();
		// Robolectric reports no running tasks unless told. One task based on the main screen
		// stands for the app being open.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app(), MainFragmentActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		Intent tap = shadowOf(push().contentIntent).getSavedIntent();
		assertEquals(MainFragmentActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(!activity.getSlidingMenu().isMenuShowing());
		controller.newIntent(tap);
		assertTrue(activity.findViewById(R.id.menu_lateral_secundario).isShown());

		// Unread messages show the "new" variant of the action bar item, once.
		MenuBuilder options = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(options);
		assertEquals("En vivo: nuevos", options.findItem(R.id.tiempo_actual).getTitle());
		// A fresh menu is built so that the second title cannot be left over from the first build.
		options = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(options);
		assertEquals("En vivo", options.findItem(R.id.tiempo_actual).getTitle());
	}
}
