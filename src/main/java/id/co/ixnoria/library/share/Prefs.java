/*
 * Keeps the signed-in user's session, GCM registration data and per-provider profile data (Path,
 * Facebook, Google Plus) in SharedPreferences, mirrored in static fields. Every value lives in a
 * static field, so all Prefs objects share one copy, which getInstance or the constructor fills
 * through loadSharedPreferences. Setters change only memory, and a value survives a restart only
 * after the store method for its group runs. Each remove method deletes its group's keys and then
 * reloads every group from storage, so those fields drop back to their defaults.
 */
package id.co.ixnoria.library.share;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	/**
	 * Cached by getInstance; it stays null until the first call, and nothing here clears it.
	 */
	private static Prefs instance;
	
	/**
	 * PROPERTY for Google Cloud Messaging
	 */
	private static final String PROPERTY_GCM_CLIENT_ID = "gcm_client_id";
	/**
	 * Key names for the GCM fields; load and store must use the same key for a value to
	 * round-trip.
	 */
	private static final String PROPERTY_GCM_REG_ID = "gcm_reg_id";
	private static final String PROPERTY_GCM_REG_APP_VERSION = "gcm_reg_app_version";
	private static final String PROPERTY_GCM_IS_REG_GCM_SERVER = "gcm_is_reg_gcm_server";
	private static final String PROPERTY_GCM_IS_REG_BACKEND_SERVER = "gcm_is_reg_backend_server";
	
	/**
	 * Value for Google Cloud Messaging
	 */
	private static String gcm_client_id = "";
	private static String gcm_reg_id = "";
	/**
	 * Zero is also the default loadSharedPreferences uses for a missing key, so a version that was
	 * never stored reads the same as a stored 0.
	 */
	private static int gcm_reg_app_version = 0;
	private static boolean gcm_reg_gcm_server = false;
	private static boolean gcm_reg_backend_server = false;
	
	/**
	 * Property for Authentication
	 */
	private static final String PROPERTY_LOGIN_STATUS = "login_status";
	private static final String PROPERTY_LOGIN_TYPE = "login_type";
	private static final String PROPERTY_LOGIN_SOCIAL_ID = "login_social_id";
	private static final String PROPERTY_LOGIN_MEMBER_ID = "login_member_id";
	private static final String PROPERTY_LOGIN_GUEST_ID = "login_guest_id";
	private static final String PROPERTY_LOGIN_EMAIL = "login_email";
	private static final String PROPERTY_LOGIN_USERNAME = "login_username";
	private static final String PROPERTY_LOGIN_FULL_NAME = "login_full_name";
	private static final String PROPERTY_LOGIN_IMAGE_PHOTO = "login_image_photo";
	private static final String PROPERTY_LOGIN_GENDER = "login_gender";
	private static final String PROPERTY_LOGIN_BIRTH_DATE = "login_birth_date";
	private static final String PROPERTY_LOGIN_PHONE = "login_phone";
	private static final String PROPERTY_LOGIN_ADDRESS = "login_address";
	private static final String PROPERTY_LOGIN_CITY = "login_city";
	
	/**
	 * Values stored under login_status; getLoginStatus returns whatever int was stored, without
	 * checking that it is one of these two.
	 */
	public static final int LOGIN_STATUS_IN = 1;
	public static final int LOGIN_STATUS_OUT = 0;
	
	/**
	 * Values for login_type; LOGIN_TYPE_GUEST (0) is the fallback when nothing has been stored.
	 */
	public static final int LOGIN_TYPE_VIVA = 1;
	public static final int LOGIN_TYPE_GUEST = 0;
	
	/**
	 * These start values equal the loadSharedPreferences defaults, so a fresh install and the
	 * state just after removeSharedPreferencesLogin look the same: status 0 (out), type 0 (guest),
	 * all ids 0 and all strings empty.
	 */
	private static int login_status = LOGIN_STATUS_OUT;
	private static int login_type = LOGIN_TYPE_GUEST;
	private static int login_member_id = 0;
	private static int login_social_id = 0;
	private static int login_guest_id = 0;
	private static String login_email = "";
	private static String login_username = "";
	private static String login_full_name = "";
	private static String login_image_photo = "";
	private static String login_gender = "";
	private static String login_birth_date = "";
	private static String login_phone = "";
	private static String login_address = "";
	private static String login_city = "";
	
	/**
	 * Property for Path Login
	 */
	private static final String PROPERTY_PATH_ACCESS_TOKEN = "path_access_token";
	private static final String PROPERTY_PATH_USER_ID = "path_user_id";
	private static final String PROPERTY_PATH_USER_NAME = "path_user_name";
	private static final String PROPERTY_PATH_USER_EMAIL = "path_user_email";
	private static final String PROPERTY_PATH_USER_PHOTO = "path_user_photo";
	
	/**
	 * Value for Path Login
	 */
	private static String path_access_token = "";
	/**
	 * Path values are all strings, including the user id, unlike the int ids of the login group.
	 */
	private static String path_user_id = "";
	private static String path_user_name = "";
	private static String path_user_email = "";
	private static String path_user_photo = "";
	
	/**
	 * Property for Facebook Login
	 */
	private static final String PROPERTY_FACEBOOK_USER_ID = "facebook_user_id";
	private static final String PROPERTY_FACEBOOK_USER_NAME = "facebook_user_name";
	private static final String PROPERTY_FACEBOOK_USER_EMAIL = "facebook_user_email";
	
	/**
	 * Value for Facebook Login
	 */
	private static String facebook_user_id = "";
	private static String facebook_user_name = "";
	private static String facebook_user_email = "";
	
	/**
	 * Property for GPlus Login
	 */
	private static final String PROPERTY_GPLUS_USER_ID = "gplus_user_id";
	private static final String PROPERTY_GPLUS_USER_NAME = "gplus_user_name";
	private static final String PROPERTY_GPLUS_USER_EMAIL = "gplus_user_email";
	private static final String PROPERTY_GPLUS_USER_PHOTO = "gplus_user_photo";
	
	/**
	 * Value for GPlus Login
	 */
	private static String gplus_user_id = "";
	private static String gplus_user_name = "";
	private static String gplus_user_email = "";
	private static String gplus_user_photo = "";

	/**
	 * Builds the instance on the first call only, loading storage with that call's context; later
	 * calls return the same object, ignore their context and do not reload.
	 */
	public static Prefs getInstance(Context context) {
		if (instance == null) {
			instance = new Prefs(context);
		}
		return instance;
	}

	/**
	 * Public, so code can also construct directly; because the fields are static, each
	 * construction reloads storage into the shared fields and overwrites any value that was set
	 * but not yet stored, even for the object held by getInstance.
	 */
	public Prefs(Context context) {
		loadSharedPreferences(context);
	}

	/**
	 * Google Cloud Messaging Get/Set
	 */
	
	public String getGCMClientId() {
		return gcm_client_id;
	}

	/**
	 * Like every setter here, this changes only the shared static field; storeSharedPreferencesGCM
	 * must run for the value to persist, and a load or any remove call before that discards it.
	 */
	public void setGCMClientId(String gcm_client_id) {
		Prefs.gcm_client_id = gcm_client_id;
	}

	public String getGCMRegId() {
		return gcm_reg_id;
	}

	public void setGCMRegId(String gcm_reg_id) {
		Prefs.gcm_reg_id = gcm_reg_id;
	}

	public int getGCMRegAppVersion() {
		return gcm_reg_app_version;
	}

	public void setGCMRegAppVersion(int gcm_reg_app_version) {
		Prefs.gcm_reg_app_version = gcm_reg_app_version;
	}

	/**
	 * The GCM-server flag is kept apart from the backend-server flag below; each is stored under
	 * its own key, and both default to false.
	 */
	public boolean isGCMRegGCMServer() {
		return gcm_reg_gcm_server;
	}

	public void setGCMRegGCMServer(boolean gcm_reg_gcm_server) {
		Prefs.gcm_reg_gcm_server = gcm_reg_gcm_server;
	}

	public boolean isGCMRegBackendServer() {
		return gcm_reg_backend_server;
	}

	public void setGCMRegBackendServer(boolean gcm_reg_backend_server) {
		Prefs.gcm_reg_backend_server = gcm_reg_backend_server;
	}
	
	/**
	 * Login Status Get/Set
	 */
	
	public int getLoginStatus() {
		return login_status;
	}

	/**
	 * Login setters need storeSharedPreferencesLogin afterwards; it writes all fourteen login
	 * fields at once, so setting several and then storing once is enough.
	 */
	public void setLoginStatus(int login_status) {
		Prefs.login_status = login_status;
	}

	public int getLoginType() {
		return login_type;
	}
	
	public void setLoginType(int login_type) {
		Prefs.login_type = login_type;
	}
	
	/**
	 * The social, member and guest ids are independent ints that each default to 0; nothing here
	 * ties them to login_type.
	 */
	public int getLoginSocialId() {
		return login_social_id;
	}
	
	public void setLoginSocialId(int login_social_id) {
		Prefs.login_social_id = login_social_id;
	}
	
	public int getLoginMemberId() {
		return login_member_id;
	}
	
	public void setLoginMemberId(int login_member_id) {
		Prefs.login_member_id = login_member_id;
	}
	
	public int getLoginGuestId() {
		return login_guest_id;
	}
	
	public void setLoginGuestId(int login_guest_id) {
		Prefs.login_guest_id = login_guest_id;
	}
	
	public String getLoginEmail() {
		return login_email;
	}
	
	public void setLoginEmail(String login_email) {
		Prefs.login_email = login_email;
	}
	
	public String getLoginUsername() {
		return login_username;
	}
	
	public void setLoginUsername(String login_username) {
		Prefs.login_username = login_username;
	}

	public String getLoginFullName() {
		return login_full_name;
	}
	
	public void setLoginFullName(String login_full_name) {
		Prefs.login_full_name = login_full_name;
	}

	public String getLoginImagePhoto() {
		return login_image_photo;
	}
	
	public void setLoginImagePhoto(String login_image_photo) {
		Prefs.login_image_photo = login_image_photo;
	}

	public String getLoginGender() {
		return login_gender;
	}
	
	public void setLoginGender(String login_gender) {
		Prefs.login_gender = login_gender;
	}
	
	public String getLoginBirthDate() {
		return login_birth_date;
	}
	
	public void setLoginBirthDate(String login_birth_date) {
		Prefs.login_birth_date = login_birth_date;
	}
	
	public String getLoginPhone() {
		return login_phone;
	}
	
	public void setLoginPhone(String login_phone) {
		Prefs.login_phone = login_phone;
	}
	
	public String getLoginAddress() {
		return login_address;
	}

	public void setLoginAddress(String login_address) {
		Prefs.login_address = login_address;
	}
	
	public String getLoginCity() {
		return login_city;
	}

	public void setLoginCity(String login_city) {
		Prefs.login_city = login_city;
	}
	
	/**
	 * Path Login Get/Set
	 */

	public String getPathAccessToken() {
		return path_access_token;
	}

	/**
	 * Stays only in memory until storeSharedPreferencesPath writes the five Path fields together.
	 */
	public void setPathAccessToken(String path_access_token) {
		Prefs.path_access_token = path_access_token;
	}

	public String getPathUserId() {
		return path_user_id;
	}

	public void setPathUserId(String path_user_id) {
		Prefs.path_user_id = path_user_id;
	}

	public String getPathUserName() {
		return path_user_name;
	}

	public void setPathUserName(String path_user_name) {
		Prefs.path_user_name = path_user_name;
	}

	public String getPathUserEmail() {
		return path_user_email;
	}

	public void setPathUserEmail(String path_user_email) {
		Prefs.path_user_email = path_user_email;
	}

	public String getPathUserPhoto() {
		return path_user_photo;
	}

	public void setPathUserPhoto(String path_user_photo) {
		Prefs.path_user_photo = path_user_photo;
	}

	/**
	 * Facebook Login Get/Set
	 */
	
	public String getFacebookUserId() {
		return facebook_user_id;
	}

	/**
	 * Persisted by storeSharedPreferencesFacebook, which writes the three Facebook fields in one
	 * commit.
	 */
	public void setFacebookUserId(String facebook_user_id) {
		Prefs.facebook_user_id = facebook_user_id;
	}

	public String getFacebookUserName() {
		return facebook_user_name;
	}

	public void setFacebookUserName(String facebook_user_name) {
		Prefs.facebook_user_name = facebook_user_name;
	}

	public String getFacebookUserEmail() {
		return facebook_user_email;
	}

	public void setFacebookUserEmail(String facebook_user_email) {
		Prefs.facebook_user_email = facebook_user_email;
	}
	
	/**
	 * Google Plus Login Get/Set
	 */
	
	public String getGPlusUserId() {
		return gplus_user_id;
	}

	/**
	 * Persisted by storeSharedPreferencesGPlus along with the other three Google Plus fields.
	 */
	public void setGPlusUserId(String gplus_user_id) {
		Prefs.gplus_user_id = gplus_user_id;
	}

	public String getGPlusUserName() {
		return gplus_user_name;
	}

	public void setGPlusUserName(String gplus_user_name) {
		Prefs.gplus_user_name = gplus_user_name;
	}

	public String getGPlusUserEmail() {
		return gplus_user_email;
	}

	public void setGPlusUserEmail(String gplus_user_email) {
		Prefs.gplus_user_email = gplus_user_email;
	}

	public String getGPlusUserPhoto() {
		return gplus_user_photo;
	}

	public void setGPlusUserPhoto(String gplus_user_photo) {
		Prefs.gplus_user_photo = gplus_user_photo;
	}

	/**
	 * Overwrites every static field from storage in one pass across all five groups, so unsaved
	 * changes in any group are lost. Missing keys yield the defaults: empty strings, 0, false,
	 * LOGIN_STATUS_OUT and LOGIN_TYPE_GUEST. A key saved with a different type makes the typed
	 * getter throw ClassCastException, so each key must keep the same type in load and store.
	 */
	public void loadSharedPreferences(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);

		// Restore preferences
		gcm_client_id = settings.getString(PROPERTY_GCM_CLIENT_ID, "");
		gcm_reg_id = settings.getString(PROPERTY_GCM_REG_ID, "");
		gcm_reg_app_version = settings.getInt(PROPERTY_GCM_REG_APP_VERSION, 0);
		gcm_reg_gcm_server = settings.getBoolean(PROPERTY_GCM_IS_REG_GCM_SERVER, false);
		gcm_reg_backend_server = settings.getBoolean(PROPERTY_GCM_IS_REG_BACKEND_SERVER, false);

		// Status and type fall back to the named constants rather than bare zeros, though both
		// constants are 0.
		login_status = settings.getInt(PROPERTY_LOGIN_STATUS, LOGIN_STATUS_OUT);
		login_type = settings.getInt(PROPERTY_LOGIN_TYPE, LOGIN_TYPE_GUEST);
		login_social_id = settings.getInt(PROPERTY_LOGIN_SOCIAL_ID, 0);
		login_member_id = settings.getInt(PROPERTY_LOGIN_MEMBER_ID, 0);
		login_guest_id = settings.getInt(PROPERTY_LOGIN_GUEST_ID, 0);
		login_email = settings.getString(PROPERTY_LOGIN_EMAIL, "");
		login_username = settings.getString(PROPERTY_LOGIN_USERNAME, "");
		login_full_name = settings.getString(PROPERTY_LOGIN_FULL_NAME, "");
		login_image_photo = settings.getString(PROPERTY_LOGIN_IMAGE_PHOTO, "");
		login_gender = settings.getString(PROPERTY_LOGIN_GENDER, "");
		login_birth_date = settings.getString(PROPERTY_LOGIN_BIRTH_DATE, "");
		login_phone = settings.getString(PROPERTY_LOGIN_PHONE, "");
		login_address = settings.getString(PROPERTY_LOGIN_ADDRESS, "");
		login_city = settings.getString(PROPERTY_LOGIN_CITY, "");
		
		path_access_token = settings.getString(PROPERTY_PATH_ACCESS_TOKEN, "");
		path_user_id = settings.getString(PROPERTY_PATH_USER_ID, "");
		path_user_name = settings.getString(PROPERTY_PATH_USER_NAME, "");
		path_user_email = settings.getString(PROPERTY_PATH_USER_EMAIL, "");
		path_user_photo = settings.getString(PROPERTY_PATH_USER_PHOTO, "");
		
		facebook_user_id = settings.getString(PROPERTY_FACEBOOK_USER_ID, "");
		facebook_user_name = settings.getString(PROPERTY_FACEBOOK_USER_NAME, "");
		facebook_user_email = settings.getString(PROPERTY_FACEBOOK_USER_EMAIL, "");
		
		gplus_user_id = settings.getString(PROPERTY_GPLUS_USER_ID, "");
		gplus_user_name = settings.getString(PROPERTY_GPLUS_USER_NAME, "");
		gplus_user_email = settings.getString(PROPERTY_GPLUS_USER_EMAIL, "");
		gplus_user_photo = settings.getString(PROPERTY_GPLUS_USER_PHOTO, "");
	}

	/**
	 * Writes the five GCM fields through one editor; commit saves them together before returning,
	 * so a load right after sees them.
	 */
	public void storeSharedPreferencesGCM(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTY_GCM_CLIENT_ID, gcm_client_id);
		editor.putString(PROPERTY_GCM_REG_ID, gcm_reg_id);
		editor.putInt(PROPERTY_GCM_REG_APP_VERSION, gcm_reg_app_version);
		editor.putBoolean(PROPERTY_GCM_IS_REG_GCM_SERVER, gcm_reg_gcm_server);
		editor.putBoolean(PROPERTY_GCM_IS_REG_BACKEND_SERVER, gcm_reg_backend_server);
		editor.commit();
	}

	public void storeSharedPreferencesLogin(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PROPERTY_LOGIN_STATUS, login_status);
		editor.putInt(PROPERTY_LOGIN_TYPE, login_type);
		editor.putInt(PROPERTY_LOGIN_SOCIAL_ID, login_social_id);
		editor.putInt(PROPERTY_LOGIN_MEMBER_ID, login_member_id);
		editor.putInt(PROPERTY_LOGIN_GUEST_ID, login_guest_id);
		editor.putString(PROPERTY_LOGIN_EMAIL, login_email);
		editor.putString(PROPERTY_LOGIN_USERNAME, login_username);
		editor.putString(PROPERTY_LOGIN_FULL_NAME, login_full_name);
		editor.putString(PROPERTY_LOGIN_IMAGE_PHOTO, login_image_photo);
		editor.putString(PROPERTY_LOGIN_GENDER, login_gender);
		editor.putString(PROPERTY_LOGIN_BIRTH_DATE, login_birth_date);
		editor.putString(PROPERTY_LOGIN_PHONE, login_phone);
		editor.putString(PROPERTY_LOGIN_ADDRESS, login_address);
		editor.putString(PROPERTY_LOGIN_CITY, login_city);
		editor.commit();
	}

	/**
	 * Deletes the fourteen login keys and then reloads. For example, a member with type 1 and
	 * member id 42 reads back as status 0, type 0, member id 0 and empty strings afterwards. The
	 * reload also rereads the GCM, Path, Facebook and Google Plus groups, dropping any unsaved
	 * changes there.
	 */
	public void removeSharedPreferencesLogin(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PROPERTY_LOGIN_STATUS);
		editor.remove(PROPERTY_LOGIN_TYPE);
		editor.remove(PROPERTY_LOGIN_SOCIAL_ID);
		editor.remove(PROPERTY_LOGIN_MEMBER_ID);
		editor.remove(PROPERTY_LOGIN_GUEST_ID);
		editor.remove(PROPERTY_LOGIN_EMAIL);
		editor.remove(PROPERTY_LOGIN_USERNAME);
		editor.remove(PROPERTY_LOGIN_FULL_NAME);
		editor.remove(PROPERTY_LOGIN_IMAGE_PHOTO);
		editor.remove(PROPERTY_LOGIN_GENDER);
		editor.remove(PROPERTY_LOGIN_BIRTH_DATE);
		editor.remove(PROPERTY_LOGIN_PHONE);
		editor.remove(PROPERTY_LOGIN_ADDRESS);
		editor.remove(PROPERTY_LOGIN_CITY);
		editor.commit();
		
		// Needed because remove only edits storage; without this reload the static fields would
		// still report the old login until the next load.
		loadSharedPreferences(context);
	}
	
	/**
	 * Writes the five Path fields in one commit; removeSharedPreferencesPath deletes the same
	 * keys.
	 */
	public void storeSharedPreferencesPath(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTY_PATH_ACCESS_TOKEN, path_access_token);
		editor.putString(PROPERTY_PATH_USER_ID, path_user_id);
		editor.putString(PROPERTY_PATH_USER_NAME, path_user_name);
		editor.putString(PROPERTY_PATH_USER_EMAIL, path_user_email);
		editor.putString(PROPERTY_PATH_USER_PHOTO, path_user_photo);
		editor.commit();
	}

	/**
	 * Deletes the Path keys, then reloads so that path_access_token and the other Path fields also
	 * become empty strings in memory.
	 */
	public void removeSharedPreferencesPath(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PROPERTY_PATH_ACCESS_TOKEN);
		editor.remove(PROPERTY_PATH_USER_ID);
		editor.remove(PROPERTY_PATH_USER_NAME);
		editor.remove(PROPERTY_PATH_USER_EMAIL);
		editor.remove(PROPERTY_PATH_USER_PHOTO);
		editor.commit();
		
		loadSharedPreferences(context);
	}
	
	public void storeSharedPreferencesFacebook(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTY_FACEBOOK_USER_ID, facebook_user_id);
		editor.putString(PROPERTY_FACEBOOK_USER_NAME, facebook_user_name);
		editor.putString(PROPERTY_FACEBOOK_USER_EMAIL, facebook_user_email);
		editor.commit();
	}

	/**
	 * Same pattern as the Path removal: delete the three Facebook keys, commit, then reload so the
	 * fields read as empty strings.
	 */
	public void removeSharedPreferencesFacebook(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PROPERTY_FACEBOOK_USER_ID);
		editor.remove(PROPERTY_FACEBOOK_USER_NAME);
		editor.remove(PROPERTY_FACEBOOK_USER_EMAIL);
		editor.commit();
		
		loadSharedPreferences(context);
	}
	
	/**
	 * Writes the four Google Plus fields together.
	 */
	public void storeSharedPreferencesGPlus(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTY_GPLUS_USER_ID, gplus_user_id);
		editor.putString(PROPERTY_GPLUS_USER_NAME, gplus_user_name);
		editor.putString(PROPERTY_GPLUS_USER_EMAIL, gplus_user_email);
		editor.putString(PROPERTY_GPLUS_USER_PHOTO, gplus_user_photo);
		editor.commit();
	}

	public void removeSharedPreferencesGPlus(Context context) {
		SharedPreferences settings = Function.getSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PROPERTY_GPLUS_USER_ID);
		editor.remove(PROPERTY_GPLUS_USER_NAME);
		editor.remove(PROPERTY_GPLUS_USER_EMAIL);
		editor.remove(PROPERTY_GPLUS_USER_PHOTO);
		editor.commit();
		
		// After the four Google Plus keys are deleted, this reload empties their in-memory copies;
		// it also rereads every other group from storage.
		loadSharedPreferences(context);
	}

}
