package id.co.ixnoria.library.share;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import id.co.ixnoria.library.R;

/**
 * The one analytics tracker of the process, for the tracking id in R.string.ga_tracking_id.
 */
public class VIVATracker {

	private static VIVATracker instance;

	private Tracker tracker;

	/**
	 * Only the first context is used; later calls return the same tracker.
	 */
	public static VIVATracker getInstance(Context context) {
		if (instance == null) {
			instance = new VIVATracker(context);
		}
		return instance;
	}

	public VIVATracker(Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(R.string.ga_tracking_id));
	}

	public Tracker getTracker() {
		return tracker;
	}

}
