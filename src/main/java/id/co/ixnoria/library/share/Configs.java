/*
 * Holds one process-wide map of configuration strings and the key names used to look values up in
 * it. getConfig returns the live map, so a put by any caller is seen by every other caller, while
 * setConfig replaces the whole map reference.
 */
package id.co.ixnoria.library.share;

import java.util.HashMap;

public class Configs {

	public static final String CONFIG_AT_SITE_ID = "at_site_id";
	public static final String CONFIG_AT_SUB_SITE = "at_sub_site";
	public static final String CONFIG_AT_SUB_DOMAIN = "at_sub_domain";
	public static final String CONFIG_AT_LOG_DOMAIN = "at_log_domain";
	public static final String CONFIG_GCM_SENDER_ID = "gcm_sender_id";

	public static final String CONFIG_PATH_CLIENT_ID = "path_client_id";
	public static final String CONFIG_PATH_CLIENT_SECRET = "path_client_secret";
	public static final String CONFIG_PATH_RESPONSE_TYPE = "path_response_type";
	public static final String CONFIG_PATH_REDIRECT_URL = "path_redirect_url";

	public static final String CONFIG_TWITTER_API_KEY = "twitter_api_key";
	public static final String CONFIG_TWITTER_API_SECRET = "twitter_api_secret";
	
	/**
	 * Starts empty; it is not final, so setConfig can swap it, and getConfig then returns the new
	 * map.
	 */
	private static HashMap<String, String> config = new HashMap<String, String>();

	public static HashMap<String, String> getConfig() {
		return config;
	}

	public static void setConfig(HashMap<String, String> config) {
		Configs.config = config;
	}

}
