// Stand-in for Flurry's com.flurry.android.FlurryAgent analytics, which no registry serves; it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context c, String key) {
		Log.d(TAG, "onStartSession");
	}

	public static void onEndSession(Context c) {
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String e) {
		Log.d(TAG, "logEvent " + e);
	}
}
