package com.ellavik.myplex.rio.share;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.ellavik.myplex.rio.R;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.Var;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App settings for the library (read from the config strings), the display size and the day and
 * month names, all taken once, when the first instance is built.
 */
public class Param {

	private static Param instance;
	public static final String TAG = Param.class.getSimpleName();

	private Var var;
	private HashMap<String, String> config = new HashMap<String, String>();
	private int display_width_px;
	private int display_height_px;

	/**
	 * Only the first context is used; later calls return the same values.
	 */
	public static Param getInstance(Context context) {
		if (instance == null) {
			instance = new Param(context);
		}
		return instance;
	}

	public Param(Context context) {
		Resources res = context.getResources();

		var = Var.getInstance(context);

		config.put(Configs.CONFIG_AT_SITE_ID, res.getString(R.string.at_site_id));
		config.put(Configs.CONFIG_AT_SUB_SITE, res.getString(R.string.at_sub_site));
		config.put(Configs.CONFIG_AT_SUB_DOMAIN, res.getString(R.string.at_sub_domain));
		config.put(Configs.CONFIG_AT_LOG_DOMAIN, res.getString(R.string.at_log_domain));
		config.put(Configs.CONFIG_GCM_SENDER_ID, res.getString(R.string.gcm_sender_id));
		config.put(Configs.CONFIG_PATH_CLIENT_ID, res.getString(R.string.path_client_id));
		config.put(Configs.CONFIG_PATH_CLIENT_SECRET, res.getString(R.string.path_client_secret));
		config.put(Configs.CONFIG_PATH_RESPONSE_TYPE, res.getString(R.string.path_response_type));
		config.put(Configs.CONFIG_PATH_REDIRECT_URL, res.getString(R.string.path_redirect_url));
		config.put(Configs.CONFIG_TWITTER_API_KEY, res.getString(R.string.twitter_api_key));
		config.put(Configs.CONFIG_TWITTER_API_SECRET, res.getString(R.string.twitter_api_secret));

		// The size of the display in the orientation it had when this instance was built.
		DisplayMetrics metrics = res.getDisplayMetrics();
		display_width_px = metrics.widthPixels;
		display_height_px = metrics.heightPixels;
	}

	/**
	 * Returns the map itself, not a copy; Configs.setConfig keeps it.
	 */
	public HashMap<String, String> getConfig() {
		return config;
	}

	public int getDisplayWidthPX() {
		return display_width_px;
	}

	public int getDisplayHeightPX() {
		return display_height_px;
	}

	/**
	 * Sunday at index 0 through Saturday at 6, as Var reads them.
	 */
	public ArrayList<String> getDay() {
		return var.getDay();
	}

	/**
	 * January at index 0 through December at 11, as Var reads them.
	 */
	public ArrayList<String> getMonth() {
		return var.getMonth();
	}

}
