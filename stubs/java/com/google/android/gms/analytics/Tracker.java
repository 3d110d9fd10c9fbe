// Stand-in for Google Analytics' Tracker: records each screen view sent, with the screen name set
// on the tracker (a log line and a list tests can read). Sends nothing anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public static final String TAG = "Tracker";
	static final String HIT_TYPE = "&t";
	static final String SCREEN_NAME = "&cd";
	private static final List<String> sent_screens = new ArrayList<String>();

	private final String tracking_id;
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker(String trackingId) {
		tracking_id = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		params.put("&ate", enabled ? "1" : "0");
	}

	public void setScreenName(String screenName) {
		params.put(SCREEN_NAME, screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(params);
		sent.putAll(hit);
		if ("screenview".equals(sent.get(HIT_TYPE))) {
			Log.i(TAG, "screen view " + sent.get(SCREEN_NAME) + " for " + tracking_id);
			synchronized (sent_screens) {
				sent_screens.add(sent.get(SCREEN_NAME));
			}
		}
	}

	/** For tests: the screen names of the screen views sent so far, oldest first. */
	public static List<String> getSentScreenNames() {
		synchronized (sent_screens) {
			return new ArrayList<String>(sent_screens);
		}
	}

	/** For tests: forgets the screen views sent so far. */
	public static void clearSentScreenNames() {
		synchronized (sent_screens) {
			sent_screens.clear();
		}
	}
}
