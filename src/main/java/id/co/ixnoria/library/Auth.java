/*
 * Keeps one shared login session object whose state lives in Prefs. setLogin marks the status as
 * success, writes each profile field through the Prefs setters, then calls
 * storeSharedPreferencesLogin with the current activity. isLogin reads that status back, and
 * setLogout removes the login, path and two social preference groups. getInstance hands back the
 * same object each time but swaps in the caller's Activity, which the store and remove calls then
 * receive. The path code is held only in memory; PathActivity sets it after its redirect.
 */
package id.co.ixnoria.library;

import android.app.Activity;

import id.co.ixnoria.library.share.Prefs;

public class Auth {
	public static final String TAG = Auth.class.getSimpleName();
	/**
	 * isLogin compares against STATUS_SUCCESS only, so STATUS_FAILED or any other stored value
	 * reads as logged out.
	 */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int SOCIAL_ID_PATH = 1;
	public static final int SOCIAL_ID_FACEBOOK = 2;
	public static final int SOCIAL_ID_GPLUS = 3;
	// path
	public static final String PATH_USER_INFO_URL = "https://partner.path.com/1/user/self";
	public static final String PATH_ACCESS_TOKEN_URL = "https://partner.path.com/oauth2/access_token";
	/**
	 * PathActivity loads PATH_AUTHENTICATE_URL with response_type and client_id appended as query
	 * parameters.
	 */
	public static final String PATH_AUTHENTICATE_URL = "https://partner.path.com/oauth2/authenticate";
	// viva
	public static final String VIVA_LOGIN_URL = "https://api.streamhost.example/rest/vivalogin";
	public static final String VIVA_SOCIAL_LOGIN_URL = "https://api.streamhost.example/rest/sociallogin";
	public static final String VIVA_GUEST_LOGIN_URL = "https://api.streamhost.example/rest/guestlogin";
	public static final String VIVA_REGISTER_URL = "https://api.streamhost.example/rest/vregister";
	public static final String VIVA_GUEST_REGISTER_URL = "https://api.streamhost.example/rest/guestreg";
	public static final String VIVA_SOCIAL_REGISTER_URL = "https://api.streamhost.example/rest/socregister";
	/**
	 * This is an instance field, not static, so callers must go through an Auth object;
	 * ForgotPasswordActivity reads it as auth.VIVA_FORGOT_PASSWORD_URL.
	 */
	public final String VIVA_FORGOT_PASSWORD_URL = "https://api.streamhost.example/rest/forgotpass";
	public static final String VIVA_LOGOUT_URL = "https://api.streamhost.example/vlogout";
	public final String VIVA_TERM_POLICY_URL = "http://streamhost.example";
	private Activity activity;
	private Prefs prefs;
	private static Auth instance;
	/**
	 * Starts empty and is changed only by setPathCode; no Prefs call stores it, so setLogout
	 * leaves it as it is.
	 */
	private String path_code = "";

	/**
	 * The first call builds the instance and binds its Prefs to that first Activity. Later calls
	 * keep that Prefs and only replace activity, so store and remove calls use the most recent
	 * caller.
	 */
	public static Auth getInstance(Activity act) {
		if (instance == null) {
			instance = new Auth(act);
		} else {
			instance.activity = act;
		}

		return instance;
	}

	/**
	 * The constructor is public, so a direct new Auth(act) makes a separate object with its own
	 * path code.
	 */
	public Auth(Activity act) {
		activity = act;
		prefs = Prefs.getInstance(act);
	}

	public String getPathCode() {
		return path_code;
	}

	public void setPathCode(String code) {
		path_code = code;
	}

	public boolean isLogin() {
		int status = prefs.getLoginStatus();
		return status == STATUS_SUCCESS;
	}

	/**
	 * The status is set to success before the fields. The single storeSharedPreferencesLogin call
	 * runs only after all thirteen setters, passing the activity last given to getInstance.
	 */
	public void setLogin(int prefs_login_type, int prefs_login_social_id,
			int prefs_login_member_id, int prefs_login_guest_id,
			String prefs_login_email, String prefs_login_username,
			String prefs_login_full_name, String prefs_login_image_photo,
			String prefs_login_gender, String prefs_login_birth_date,
			String prefs_login_phone, String prefs_login_address,
			String prefs_login_city) {
		prefs.setLoginStatus(STATUS_SUCCESS);
		prefs.setLoginType(prefs_login_type);
		prefs.setLoginSocialId(prefs_login_social_id);
		prefs.setLoginMemberId(prefs_login_member_id);
		prefs.setLoginGuestId(prefs_login_guest_id);
		prefs.setLoginEmail(prefs_login_email);
		prefs.setLoginUsername(prefs_login_username);
		prefs.setLoginFullName(prefs_login_full_name);
		prefs.setLoginImagePhoto(prefs_login_image_photo);
		prefs.setLoginGender(prefs_login_gender);
		prefs.setLoginBirthDate(prefs_login_birth_date);
		prefs.setLoginPhone(prefs_login_phone);
		prefs.setLoginAddress(prefs_login_address);
		prefs.setLoginCity(prefs_login_city);
		prefs.storeSharedPreferencesLogin(activity);
	}

	/**
	 * Clears four preference groups through the activity. The in-memory path code is not reset
	 * here.
	 */
	public void setLogout() {
		prefs.removeSharedPreferencesLogin(activity);
		prefs.removeSharedPreferencesPath(activity);
		prefs.removeSharedPreferencesFacebook(activity);
		prefs.removeSharedPreferencesGPlus(activity);
	}
}
