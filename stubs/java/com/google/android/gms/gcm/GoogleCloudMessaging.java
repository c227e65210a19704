// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, which no registry
// serves; it reads message types from intents and makes a fixed registration id, without any network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import java.io.IOException;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm", MESSAGE_TYPE_DELETED = "deleted_messages",
			MESSAGE_TYPE_SEND_ERROR = "send_error";
	private final Context mContext;

	private GoogleCloudMessaging(Context c) {
		mContext = c;
	}

	public static GoogleCloudMessaging getInstance(Context c) {
		return new GoogleCloudMessaging(c);
	}

	public String getMessageType(Intent i) {
		String t = i.getStringExtra("message_type");
		return t == null ? MESSAGE_TYPE_MESSAGE : t;
	}

	// The id is the package name, ':' and the sender ids joined by ','.
	public String register(String... senderIds) throws IOException {
		return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
	}
}
