// Stand-in for the AT Internet tracker's ATTag: keeps the tag set up last and records each page
// sent through it (a log line and a list tests can read). Sends nothing anywhere.
package com.at;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ATTag {
	public static final String TAG = "ATTag";
	private static ATTag current;
	private static final List<String> sent_pages = new ArrayList<String>();

	private final String sub_domain, site_id, sub_site;
	private String log_domain = "";

	private ATTag(String subDomain, String siteId, String subSite) {
		sub_domain = subDomain;
		site_id = siteId;
		sub_site = subSite;
	}

	public static ATTag init(Context context, String subDomain, String siteId, String subSite) {
		current = new ATTag(subDomain, siteId, subSite);
		return current;
	}

	public void setLogDomain(String logDomain) {
		log_domain = logDomain;
	}

	static void send(String page) {
		if (current == null) {
			Log.w(TAG, "page " + page + " not sent: no tag initialised");
			return;
		}
		Log.i(TAG, "page " + page + " site " + current.site_id + "/" + current.sub_site + " to "
				+ current.sub_domain + current.log_domain);
		synchronized (sent_pages) {
			sent_pages.add(page);
		}
	}

	/** For tests: the pages sent so far, oldest first. */
	public static List<String> getSentPages() {
		synchronized (sent_pages) {
			return new ArrayList<String>(sent_pages);
		}
	}

	/** For tests: forgets the pages sent so far. */
	public static void clearSentPages() {
		synchronized (sent_pages) {
			sent_pages.clear();
		}
	}
}
