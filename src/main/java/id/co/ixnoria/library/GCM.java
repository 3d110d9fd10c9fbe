/*
 * Registers the device for push messages. It obtains a GCM registration id, posts it with device
 * details to the backend, records progress flags in Prefs, then reports the leftover delay through
 * a callback. doRegistration is the entry point and is guarded by the processing flag.
 * checkRegistrationId first wipes stored state when the id is empty or the app version changed.
 * Work then branches to registerToGCM, which runs in the background and then calls
 * checkRegisterToBackend, or straight to checkRegisterToBackend, or straight to saving. Every
 * path, including Volley errors, ends in saveToPreferences, which persists, invokes the callback
 * and clears processing.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GCM {
	public static final String TAG = GCM.class.getSimpleName();
	public static final String TAG_BACKEND = "backend";
	private GoogleCloudMessaging gcm;
	private Activity activity;
	private Prefs prefs;
	private CallbackInterface callback;
	/**
	 * delay is the caller's time budget; saveToPreferences reduces it by the time elapsed since
	 * start_time.
	 */
	private long delay, start_time;
	private String sender_id;
	/**
	 * These are captured once in the constructor and sent as backend POST fields; null telephony
	 * values are stored as empty strings.
	 */
	private String package_name, os_version, model, country, operator, msisdn;
	private int app_version;
	/**
	 * True from the start of doRegistration until saveToPreferences has called the callback.
	 */
	private boolean processing = false;
	private static GCM instance;

	public static GCM getInstance(Activity act) {
		if (instance == null) {
			instance = new GCM(act);
		} else {
			instance.activity = act;
		}

		return instance;
	}

	/**
	 * Receives the remaining delay, which can go negative. With dly 3000 and 1200 ms taken it gets
	 * 1800; with 4000 ms taken it gets -1000.
	 */
	public interface CallbackInterface {
		void onGCMFinished(long delay);
	};

	public GCM(Activity act) {
		activity = act;
		prefs = Prefs.getInstance(act);
		sender_id = Configs.getConfig().get("gcm_sender_id");
		TelephonyManager telephonyManager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clr_country = telephonyManager.getSimCountryIso();
		String clr_operator = telephonyManager.getSimOperatorName();
		String clr_msisdn = telephonyManager.getLine1Number();
		package_name = act.getPackageName();
		app_version = Function.getAppVersion(act);
		os_version = Build.VERSION.RELEASE;
		model = Build.MANUFACTURER + " " + Build.MODEL;
		country = clr_country == null ? "" : clr_country;
		operator = clr_operator == null ? "" : clr_operator;
		msisdn = clr_msisdn == null ? "" : clr_msisdn;
	}

	public String getSenderId() {
		return sender_id;
	}

	public void setSenderId(String id) {
		sender_id = id;
	}

	public String getPackageName() {
		return package_name;
	}

	public void setPackageName(String pname) {
		package_name = pname;
	}

	public int getAppVersion() {
		return app_version;
	}

	public void setAppVersion(int code) {
		app_version = code;
	}

	public String getOSVersion() {
		return os_version;
	}

	public void setOSVersion(String version) {
		os_version = version;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String name) {
		model = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String name) {
		country = name;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String name) {
		operator = name;
	}

	public String getMSISDN() {
		return msisdn;
	}

	public void setMSISDN(String MSISDN) {
		msisdn = MSISDN;
	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean status) {
		processing = status;
	}

	public long getStartTime() {
		return start_time;
	}

	public void setStartTime(long time) {
		start_time = time;
	}
	
	/**
	 * Request code handed to the Play services error dialog.
	 */
	private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public final String BACKEND_SERVER_URL = "https://api.streamhost.example/rest/gcmreg";

	public void doRegistration(CallbackInterface cb, long dly) {
		// callback and delay are assigned before the processing check. A second call during a run
		// replaces them, and the running chain reports to the newest callback, using the new delay
		// minus time since the first start.
		callback = cb;
		delay = dly;
		if (processing) {
			Log.e(TAG, "GCM is processing");
		} else {
			Log.e(TAG, "GCM not processing");
			processing = true;
			start_time = System.currentTimeMillis();
			// Runs before the branch so that a changed app version has already cleared both
			// registered flags.
			checkRegistrationId();
			if (prefs.isGCMRegGCMServer() && prefs.isGCMRegBackendServer()) {
                /* registered */
				Log.e(TAG, "registered");
				saveToPreferences();
			} else {
				// Play services are checked only when something is still unregistered; without
				// them the run saves and ends.
				if (checkPlayServices()) {
					if (!prefs.isGCMRegGCMServer()) {
                        /* retrieve registration ID and register to GCM */
						registerToGCM();
					} else {
						checkRegisterToBackend();
					}
				} else {
					/* no play services */
					Log.e(TAG, "no play services");
					saveToPreferences();
				}
			}
		}
	}

	/**
	 * Returns true only for SUCCESS. User-recoverable codes also show an error dialog, and an
	 * IllegalStateException from showing it is printed and ignored.
	 */
	public boolean checkPlayServices() {
		Log.e(TAG, "checkPlayServices()");
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				try {
					GooglePlayServicesUtil.showErrorDialogFragment(resultCode,
							activity, PLAY_SERVICES_RESOLUTION_REQUEST);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	public void checkRegistrationId() {
		Log.e(TAG, "checkRegistrationId()");
		// A stored version of 5 with a current version of 6 clears the client id, the id and both
		// flags, forcing full re-registration.
		if (prefs.getGCMRegId().equals("")
				|| prefs.getGCMRegAppVersion() != app_version) {
			prefs.setGCMClientId("");
			prefs.setGCMRegId("");
			prefs.setGCMRegGCMServer(false);
			prefs.setGCMRegBackendServer(false);
		}
	}

	public void registerToGCM() {
		Log.e(TAG, "registerToGCM()");
		// gcm.register does blocking network I/O, so it runs in doInBackground. onPostExecute then
		// continues on the main thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity);
					}
					// On IOException no id is stored and the GCM flag stays false.
					// checkRegisterToBackend still runs and simply saves.
					prefs.setGCMRegId(gcm.register(sender_id));
					prefs.setGCMRegGCMServer(true);
				} catch (IOException ex) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				checkRegisterToBackend();
			}
		}.execute();
	}

	private void checkRegisterToBackend() {
		Log.e(TAG, "checkRegisterToBackend()");
		// The backend step runs only once GCM succeeded and the backend has not; any other state
		// ends the run.
		if (prefs.isGCMRegGCMServer() && !prefs.isGCMRegBackendServer()) {
            /* retrieve local ID and register to backend */
			registerToBackend();
		} else {
			saveToPreferences();
		}
	}

	private void saveToPreferences() {
		Log.e(TAG, "saveToPreferences()");
		// Recording app_version lets the next checkRegistrationId see a match and keep the stored
		// registration.
		prefs.setGCMRegAppVersion(app_version);
		prefs.storeSharedPreferencesGCM(activity);
		delay = delay - (System.currentTimeMillis() - start_time);
		Log.e(TAG, "delay=" + delay);
		callback.onGCMFinished(delay);
		// processing is cleared only after the callback returns. A doRegistration call made inside
		// onGCMFinished is therefore logged and does not start a new run.
		processing = false;
	}

	private void registerToBackend() {
		Log.e(TAG, "registerToBackend");
		// Any earlier backend request still queued under the same tag is dropped first, so only
		// one is in flight.
		VolleySingleton.getInstance(activity).cancelPendingRequests(
				TAG_BACKEND);
		VolleyStringRequest requestBackend = new VolleyStringRequest(
				Request.Method.POST, BACKEND_SERVER_URL,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson_object = new GsonBuilder().create();
						// parse response
						try {
							GSONResponse gson_response = gson_object.fromJson(
									response, GSONResponse.class);
							if (gson_response != null) {
								// Missing fields default to "0", and only status "1" stores the
								// client id and sets the backend flag. Parse exceptions are
								// logged, and the run still ends through saveToPreferences.
								String status = gson_response.status != null ? gson_response.status
										: "0";
								String client_id = gson_response.client_id != null ? gson_response.client_id
										: "0";
								if (status.equals("1")) {
									prefs.setGCMClientId(client_id);
									prefs.setGCMRegBackendServer(true);
								}
							}
							else
							{
								Log.e(TAG, "GSONResponse NULL");
							}
						} catch (Exception e) {
							Log.e(TAG, "Failed to parse JSON due to: " + e);
						}
						saveToPreferences();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The backend flag stays false, so the next doRegistration skips GCM and
						// retries only the backend.
						saveToPreferences();
					}
				}) {
			/**
			 * Passing the POST parameters
			 */
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("package_name", package_name);
				params.put("app_version", String.valueOf(app_version));
				params.put("os_version", os_version);
				params.put("model", model);
				params.put("country", country);
				params.put("operator", operator);
				params.put("msisdn", msisdn);
				// The registration id is read from Prefs when Volley builds the body.
				params.put("reg_id", prefs.getGCMRegId());
				return params;
			}
		};
		VolleySingleton.getInstance(activity).addToRequestQueue(
				requestBackend, TAG_BACKEND);
	}

	/**
	 * Gson fills these by field name, so they must match the JSON keys status and client_id.
	 */
	private class GSONResponse {
		public String status;
		public String client_id;
	}
}
