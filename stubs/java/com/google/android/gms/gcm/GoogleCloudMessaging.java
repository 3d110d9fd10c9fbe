// Stand-in for Google Cloud Messaging: register returns a registration id made from this app's
// package name and the sender id (the same pair always gives the same id), and refuses an empty
// or missing sender id with an IOException. Talks to no service; delivers no messages.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final String package_name;

	private GoogleCloudMessaging(Context context) {
		package_name = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.equals("")) {
			throw new IOException("INVALID_SENDER");
		}
		return UUID.nameUUIDFromBytes((package_name + "/" + senderId).getBytes(StandardCharsets.UTF_8))
				.toString();
	}
}
