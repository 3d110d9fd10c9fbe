/*
 * Signs a user in either with email and password or through one of three social providers, and on
 * success opens an activity named by the caller and finishes. The email path posts the credentials
 * straight to a login endpoint. Each social path first gathers a profile and stores it in Prefs.
 * Path does this with an authorization-code exchange followed by a profile request, Facebook with
 * a Session and a Graph "me" request on an AsyncTask, and Google+ with a GoogleApiClient. The
 * profile is then posted to a social login endpoint, and any reply without status 1 and a nonzero
 * member_id sends the user on to SocialRegisterActivity. The steps share one DialogCustom whose
 * message and buttons each step rewrites, and Volley requests carry tags so that onStop can cancel
 * them.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.at.ATParams;
import com.at.ATTag;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks itself, so the client built in onCreate reports
 * connection, suspension and failure to onConnected, onConnectionSuspended and onConnectionFailed
 * below.
 */
public class LoginActivity extends Activity implements ConnectionCallbacks,
		OnConnectionFailedListener {
	public static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Volley request tags. onStop cancels every one of them, while each Cancel button cancels only
	 * the tag of the step it belongs to.
	 */
	public static final String TAG_LOGIN = "login";
	public static final String TAG_GUEST_LOGIN = "guest_login";
	public static final String TAG_PATH_INFO = "path_info";
	public static final String TAG_FACEBOOK_INFO = "facebook_info";
	public static final String TAG_GPLUS_INFO = "gplus_info";
	public static final String TAG_SOCIAL_LOGIN = "social_login";
	/**
	 * Intent extra keys read in onCreate. EXTRA_ORIENTATION is also written into the intents this
	 * activity starts.
	 */
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	public static final String EXTRA_SUCCESS_CLASS = "extra_success_class";

	/**
	 * Request codes that onActivityResult dispatches on.
	 */
	public static final int REQUEST_SOCIAL_REGISTER = 1;
	public static final int REQUEST_PATH_AUTHENTICATE = 2;
	/**
	 * Results arriving with this code are handed to the active Session, so it has to equal the
	 * code under which the Facebook login activity was started.
	 */
	public static final int REQUEST_FACEBOOK_LOGIN = 64206;
	public static final int REQUEST_GPLUS_LOGIN = 3;

	private Auth auth;
	private Prefs prefs;
	private DialogCustom dc;

	private EditText edit_email;
	private EditText edit_password;
	private ToggleButton toggle_password;
	private Button button_login;
	private Button button_regiter;
	private Button button_forgot_password;
	private ImageButton button_path;
	private ImageButton button_facebook;
	private ImageButton button_gplus;

	// Gplus
	private GoogleApiClient googleApiClient;
	/**
	 * Last connection failure that had a resolution, kept so that a later tap on the Google+
	 * button can launch it. It stays null until such a failure arrives.
	 */
	private ConnectionResult connectionResult;
	/**
	 * True while a resolution activity is on screen. While it is set, onConnectionFailed neither
	 * stores new results nor starts another resolution.
	 */
	private boolean intent_in_progress;

	/**
	 * Set by a tap on the Google+ button and cleared on connection or on a non-OK resolution
	 * result. Only while it is set does onConnectionFailed launch the resolution instead of just
	 * storing it.
	 */
	private boolean sign_in_clicked;
	/**
	 * Fully qualified class name that goToSuccessActivity loads by reflection. Null or empty means
	 * the activity only finishes.
	 */
	private String success_class = "";
	/**
	 * Used when no orientation extra is supplied, and passed on to SocialRegisterActivity.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * The email permission matters because onPostExecute in startRequestFacebookInfo rejects a
	 * profile with an empty email.
	 */
	private final List<String> facebook_permission = Arrays.asList(
			"public_profile", "email");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getString returns null when the extra is absent, which replaces the empty default.
			// That is why goToSuccessActivity tests for null as well as empty.
			success_class = extras.getString(EXTRA_SUCCESS_CLASS);
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
		}
		auth = Auth.getInstance(this);
		prefs = Prefs.getInstance(this);

		// ATINTERNET TRACKING
		ATTag.init(getApplication(), Configs.getConfig().get("at_sub_domain"),
				Configs.getConfig().get("at_site_id"),
				Configs.getConfig().get("at_sub_site"))
				.setLogDomain(Configs.getConfig().get("at_log_domain"));

		// The client is only built here. onStart connects it, so a "needs resolution" failure can
		// be stored before the user ever taps the Google+ button.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(
						this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();

		dc = new DialogCustom(this, R.style.ThemeWithCorners);

		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_login);

		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_password = (EditText) findViewById(R.id.edit_password);
		toggle_password = (ToggleButton) findViewById(R.id.toggle_password);
		button_login = (Button) findViewById(R.id.button_login);
		button_regiter = (Button) findViewById(R.id.button_register);
		button_forgot_password = (Button) findViewById(R.id.button_forgot_password);
		button_path = (ImageButton) findViewById(R.id.button_path);
		button_facebook = (ImageButton) findViewById(R.id.button_facebook);
		button_gplus = (ImageButton) findViewById(R.id.button_gplus);

		toggle_password
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text. Unchecked restores the
						// password variation, which masks it again.
						if (isChecked)
							edit_password.setInputType(InputType.TYPE_CLASS_TEXT);
						else
							edit_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				});

		button_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Function.isConnectivityAvailable(LoginActivity.this, true)) {
					// A flag is used instead of returning early, so both validations run and both
					// fields can show their errors at the same time.
					boolean valid = true;
					if (!Function.isEmailValid(edit_email.getText().toString())) {
						valid = false;
						edit_email.setError(getResources().getString(
								R.string.invalid_email));
					}
					if (!Function.isPasswordLengthValid(edit_password.getText()
							.toString())) {
						valid = false;
						edit_password.setError(getResources().getString(
								R.string.invalid_password_length));
					}
					if (valid)
						startRequestLogin();
				}
			}
		});

		button_regiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// These screens are always requested in portrait, whatever orientation this
				// activity was given. The social register screen, by contrast, receives the
				// current orientation.
				intent.putExtra(EXTRA_ORIENTATION,
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		button_forgot_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgotPasswordActivity.class);
				intent.putExtra(EXTRA_ORIENTATION,
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		button_path.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Function.isConnectivityAvailable(LoginActivity.this, true)) {
					Intent intent = new Intent(LoginActivity.this,
							PathActivity.class);
					// A RESULT_OK from PathActivity leads onActivityResult into the Path
					// access-token exchange.
					startActivityForResult(intent, REQUEST_PATH_AUTHENTICATE);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}
		});

		button_facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the session leads to the Facebook login screen, whose result comes back
				// through onActivityResult and then statusCallback.
				if (Function.isConnectivityAvailable(LoginActivity.this, true))
					openActiveSession();
			}
		});

		button_gplus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the resolution flow. The actual profile read happens in onConnected once
				// the client connects.
				if (Function.isConnectivityAvailable(LoginActivity.this, true))
					signInWithGplus();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ATINTERNET TRACKING
		ATParams atp = new ATParams();
		atp.setPage("LOGIN_SCREEN");
		atp.xt_sendTag();
		// If no account is signed in yet, this connect ends in onConnectionFailed. The resolution
		// is only stored there, because sign_in_clicked is still false.
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects only a connected client. The tagged requests are then cancelled, so their
		// listeners are not delivered after the activity stops.
		if (googleApiClient.isConnected())
			googleApiClient.disconnect();
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LOGIN);
		VolleySingleton.getInstance(this).cancelPendingRequests(
				TAG_GUEST_LOGIN);
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_PATH_INFO);
		VolleySingleton.getInstance(this).cancelPendingRequests(
				TAG_FACEBOOK_INFO);
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_GPLUS_INFO);
		VolleySingleton.getInstance(this).cancelPendingRequests(
				TAG_SOCIAL_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from social registration means the account now exists, so the flow goes
		// straight to the success activity.
		if (requestCode == REQUEST_SOCIAL_REGISTER) {
			if (resultCode == RESULT_OK) {
				goToSuccessActivity();
			}
		}
		else if (requestCode == REQUEST_PATH_AUTHENTICATE) {
			if (resultCode == RESULT_OK) {
				startRequestSocialInfo(Auth.SOCIAL_ID_PATH);
			}
		}
		else if (requestCode == REQUEST_FACEBOOK_LOGIN) {
			// A cancelled Facebook login is not forwarded, so the Session receives no callback for
			// it.
			if (resultCode != RESULT_CANCELED) {
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().onActivityResult(this,
							requestCode, resultCode, data);
				}
			}
		}
		else if (requestCode == REQUEST_GPLUS_LOGIN) {
			if (resultCode != RESULT_OK) {
				// Clearing the flag means the failure produced by the reconnect below is stored
				// but does not relaunch the resolution.
				sign_in_clicked = false;
			}
			else {
				// After an accepted resolution, a progress dialog covers the reconnect.
				// onConnected then replaces it with the profile read and the social login.
				dc.show();
				dc.progress.setVisibility(View.VISIBLE);
				dc.text_message.setText(R.string.text_gplus_info);
				dc.button1.setText(R.string.dialog_cancel);
				dc.button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						googleApiClient.disconnect();
						dc.dismiss();
					}
				});
				dc.button2.setVisibility(View.GONE);
			}
			// The resolution activity has closed, so onConnectionFailed may act again. Connecting
			// a second time is skipped while a connect is already under way.
			intent_in_progress = false;
			if (!googleApiClient.isConnecting())
				googleApiClient.connect();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with a slide-up animation.
		overridePendingTransition(R.anim.appear, R.anim.slide_up_out);
	}

	/**
	 * Opens a new read session with SUPPRESS_SSO, which keeps the Facebook app out of the login.
	 * Setting it active afterwards lets onActivityResult find it and forward the login result.
	 */
	private void openActiveSession() {
		Session.OpenRequest opr = new Session.OpenRequest(this);
		opr.setCallback(statusCallback);
		opr.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		opr.setPermissions(facebook_permission);
		Session session = new Session(this);
		session.openForRead(opr);
		Session.setActiveSession(session);
	}

	/**
	 * Bridges Session state changes to onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Every transition into an opened state starts the profile request. The session is then
		// closed again in startRequestFacebookInfo.
		if (state.isOpened()) {
			startRequestSocialInfo(Auth.SOCIAL_ID_FACEBOOK);
		}
		else if (state.isClosed()) {}
	}

	/**
	 * With a stored failure that has a resolution, launches it for REQUEST_GPLUS_LOGIN. If no
	 * failure has been stored yet, it connects instead, so a failure can arrive and, with
	 * sign_in_clicked set, be resolved. A stored failure without a resolution leads to nothing
	 * here.
	 */
	private void resolveSignInError() {
		if (connectionResult != null) {
			if (connectionResult.hasResolution()) {
				try {
					intent_in_progress = true;
					connectionResult.startResolutionForResult(this,
							REQUEST_GPLUS_LOGIN);
				}
				catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, reconnecting produces a fresh
					// ConnectionResult to try again with.
					intent_in_progress = false;
					googleApiClient.connect();
				}
			}
		}
		else {
			intent_in_progress = false;
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures that cannot be resolved get the Play services error dialog, shown with request
		// code 0. Resolvable ones are kept, unless a resolution is already in progress.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
		}
		else if (!intent_in_progress) {
			connectionResult = result;
			if (this.sign_in_clicked) {
				resolveSignInError();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Runs after every successful connect, including the automatic one in onStart. The profile
		// is read and sent to the social login, and updateUI(true) then clears the default
		// account.
		sign_in_clicked = false;
		startRequestGPlusInfo();
		updateUI(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away. updateUI acts only on true, so the false here changes nothing.
		googleApiClient.connect();
		updateUI(false);
	}

	// Once signed in and the profile is read, the Google account is cleared again
	private void updateUI(boolean signed_in) {
		if (signed_in) {
			signOutFromGplus();
		}
	}

	private void signInWithGplus() {
		// Taps are ignored while a connect is pending. The result of that connect decides what
		// follows.
		if (!googleApiClient.isConnecting()) {
			sign_in_clicked = true;
			resolveSignInError();
		}
	}

	private void signOutFromGplus() {
		if (googleApiClient.isConnected()) {
			// Clearing the default account makes the next sign-in ask for an account again. The
			// disconnect and connect leave the client connected, now without a chosen account.
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
			googleApiClient.connect();
			updateUI(false);
		}
	}

	/**
	 * Starts the success class by name, then always finishes this activity. For example, a missing
	 * extra leaves success_class null, and a misspelled name throws ClassNotFoundException, which
	 * is only printed. In both cases the user just leaves this screen.
	 */
	private void goToSuccessActivity() {
		if (success_class != null && !success_class.equals("")) {
			try {
				@SuppressWarnings("rawtypes")
				Class success_activity_class = Class
						.forName(success_class);
				Intent intent = new Intent(LoginActivity.this,
						success_activity_class);
				startActivity(intent);
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
	}

	/**
	 * Posts the email and password. The dialog's Cancel button cancels only TAG_LOGIN requests
	 * before closing.
	 */
	private void startRequestLogin() {
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_processing);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext())
						.cancelPendingRequests(TAG_LOGIN);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);

		String url = "https://api.portal.example/rest/vivalogin";
		VolleyStringRequest requestLogin = new VolleyStringRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Every field is optional. A missing key leaves 0 or an empty string,
							// so the success test below decides on what was present.
							JSONObject json = new JSONObject(response);
							int status = 0;
							if (json.has("status"))
								status = json.getInt("status");
							String message = "";
							if (json.has("message"))
								message = json.getString("message");
							int member_id = 0;
							if (json.has("member_id"))
								member_id = json.getInt("member_id");
							String username = "";
							if (json.has("username"))
								username = json.getString("username");
							String full_name = "";
							if (json.has("full_name"))
								full_name = json.getString("full_name");
							String image_photo = "";
							if (json.has("image_photo"))
								image_photo = json.getString("image_photo");
							String gender = "";
							if (json.has("gender"))
								gender = json.getString("gender");
							String birthdate = "";
							if (json.has("birthdate"))
								birthdate = json.getString("birthdate");
							String phone = "";
							if (json.has("phone"))
								phone = json.getString("phone");
							String address = "";
							if (json.has("address"))
								address = json.getString("address");
							String city = "";
							if (json.has("city"))
								city = json.getString("city");
							// Both conditions are needed. For example, {"status":1,"member_id":0}
							// counts as a failure, and the server message is shown.
							if (status == 1 && member_id != 0) {
								auth.setLogin(Prefs.LOGIN_TYPE_VIVA, 0, member_id, 0, edit_email
										.getText().toString(), username,
										full_name, image_photo, gender,
										birthdate, phone, address, city);
								dc.dismiss();
								goToSuccessActivity();
							}
							else {
								// The dialog stays open with the message, and button1 now reads
								// Close. Its listener still cancels TAG_LOGIN and dismisses.
								dc.progress.setVisibility(View.GONE);
								dc.text_message.setText(message);
								dc.button1.setText(R.string.dialog_close);
							}
						}
						catch (JSONException e) {
							// Unparseable replies show the exception message in the dialog.
							e.printStackTrace();
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(e.getMessage());
							dc.button1.setText(R.string.dialog_close);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dc.progress.setVisibility(View.GONE);
						// Network and HTTP errors are turned into text by
						// Function.parseVolleyError.
						dc.text_message.setText(Function
								.parseVolleyError(error));
						dc.button1.setText(R.string.dialog_close);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The form fields are read when Volley builds the body, not when the request is
				// queued.
				params.put("client_id", prefs.getGCMClientId());
				params.put("email", edit_email.getText().toString());
				params.put("password", edit_password.getText().toString());
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(requestLogin,
				TAG_LOGIN);
	}

	/**
	 * Only Path and Facebook profiles are fetched through this switch. Google+ reaches
	 * startRequestGPlusInfo from onConnected instead, and any other id is ignored.
	 */
	private void startRequestSocialInfo(int social_id) {
		switch (social_id) {
		case Auth.SOCIAL_ID_PATH:
			startRequestPathAccessToken();
			break;
		case Auth.SOCIAL_ID_FACEBOOK:
			startRequestFacebookInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Exchanges the code kept in auth for a Path access token, then chains into
	 * startRequestPathUserInfo under the same tag and dialog.
	 */
	private void startRequestPathAccessToken() {
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_path_info);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext())
						.cancelPendingRequests(TAG_PATH_INFO);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);

		String url = "https://partner.path.com/oauth2/access_token";
		VolleyStringRequest requestPathAccessToken = new VolleyStringRequest(
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// getString throws if any of these keys is missing, so an incomplete
							// reply ends in the JSONException branch.
							String type = json.getString("type");
							String access_token = json
									.getString("access_token");
							String user_id = json.getString("user_id");
							// Only the types OK, CREATED and ACCEPTED count as success. An
							// accepted reply with an empty token is still treated as an error.
							if (type.equals("OK") || type.equals("CREATED")
									|| type.equals("ACCEPTED")) {
								if (!access_token.equals("")) {
									// The token and user id are stored before the profile request,
									// because that request reads the token from prefs for its
									// header.
									prefs.setPathAccessToken(access_token);
									prefs.setPathUserId(user_id);
									prefs
											.storeSharedPreferencesPath(getApplicationContext());
									startRequestPathUserInfo();
								}
								else {
									dc.progress.setVisibility(View.GONE);
									dc.text_message
											.setText(R.string.text_error_path_info);
									dc.button1.setText(R.string.dialog_close);
								}
							}
							else {
								dc.progress.setVisibility(View.GONE);
								dc.text_message
										.setText(R.string.text_error_path_info);
								dc.button1.setText(R.string.dialog_close);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(e.getMessage());
							dc.button1.setText(R.string.dialog_close);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(Function
								.parseVolleyError(error));
						dc.button1.setText(R.string.dialog_close);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Authorization-code exchange parameters. The client credentials come from
				// Configs, and the code comes from auth.
				params.put("grant_type", "authorization_code");
				params.put("client_id", Configs.getConfig()
						.get("path_client_id"));
				params.put("client_secret", Configs.getConfig().get(
						"path_client_secret"));
				params.put("code", auth.getPathCode());
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(
				requestPathAccessToken, TAG_PATH_INFO);
	}

	/**
	 * No dialog set-up happens here. The dialog from startRequestPathAccessToken stays visible,
	 * and its Cancel button still cancels TAG_PATH_INFO.
	 */
	private void startRequestPathUserInfo() {
		String url = "https://partner.path.com/1/user/self";
		VolleyStringRequest requestPathUserInfo = new VolleyStringRequest(
				Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// type, user, id, name and email are required, and a missing one fails
							// the whole reply. The photo is read separately below.
							String type = json.getString("type");
							JSONObject json_user = json
									.getJSONObject("user");
							String user_id = json_user.getString("id");
							String user_name = json_user.getString("name");
							String user_email = json_user.getString("email");
							String user_photo = "";
							// A missing photo or size only leaves user_photo empty, and the login
							// carries on without an image.
							try {
								user_photo = json_user.getJSONObject("photo")
										.getJSONObject("medium").getString(
												"url");
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							if (type.equals("OK") || type.equals("CREATED")
									|| type.equals("ACCEPTED")) {
								// An empty email is rejected even when the type is accepted,
								// because the social login needs it.
								if (!user_email.equals("")) {
									prefs.setPathUserId(user_id);
									prefs.setPathUserName(user_name);
									prefs.setPathUserEmail(user_email);
									prefs.setPathUserPhoto(user_photo);
									prefs.storeSharedPreferencesPath(getApplicationContext());
									startRequestSocialLogin(Auth.SOCIAL_ID_PATH);
								}
								else {
									dc.progress.setVisibility(View.GONE);
									dc.text_message
											.setText(R.string.text_error_path_info);
									dc.button1.setText(R.string.dialog_close);
								}
							}
							else {
								dc.progress.setVisibility(View.GONE);
								dc.text_message
										.setText(R.string.text_error_path_info);
								dc.button1.setText(R.string.dialog_close);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(e.getMessage());
							dc.button1.setText(R.string.dialog_close);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(Function
								.parseVolleyError(error));
						dc.button1.setText(R.string.dialog_close);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer "
						+ prefs.getPathAccessToken());
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(requestPathUserInfo,
				TAG_PATH_INFO);
	}

	private void startRequestFacebookInfo() {
		// The Graph call runs in doInBackground with executeAndWait, which blocks, so it stays off
		// the UI thread. The results pass to onPostExecute through the three fields.
		new AsyncTask<Void, Void, Void>() {
			String user_id;
			String user_name;
			String user_email;

			protected void onPreExecute() {
				dc.show();
				dc.progress.setVisibility(View.VISIBLE);
				dc.text_message.setText(R.string.text_facebook_info);
				dc.button1.setText(R.string.dialog_cancel);
				dc.button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// cancel(false) does not interrupt the running request. It only makes
						// AsyncTask skip onPostExecute, so no social login follows.
						cancel(false);
						dc.dismiss();
					}
				});
				dc.button2.setVisibility(View.GONE);
			};

			@Override
			protected Void doInBackground(Void... voids) {
				// With no active session the fields stay null, and onPostExecute reports an error.
				Session session = Session.getActiveSession();
				if (session != null) {
					Request req = Request.newMeRequest(session,
							new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										com.facebook.Response response) {
									if (user != null) {
										user_id = user.getId().toString();
										user_name = user.getName().toString();
										user_email = user.getProperty("email") != null ? user
												.getProperty("email").toString()
												: "";
									}
								}
							});
					req.executeAndWait();
					// The session is closed and its token cleared as soon as the profile has been
					// read, so the next tap starts a fresh login.
					session.closeAndClearTokenInformation();
				}
				return null;
			};

			@Override
			protected void onPostExecute(Void v) {
				// The email is required. A null user or a missing email property both end in the
				// error message.
				if (user_email != null && !user_email.equals("")) {
					prefs.setFacebookUserId(user_id);
					prefs.setFacebookUserName(user_name);
					prefs.setFacebookUserEmail(user_email);
					prefs.storeSharedPreferencesFacebook(getApplicationContext());
					startRequestSocialLogin(Auth.SOCIAL_ID_FACEBOOK);
				}
				else {
					dc.progress.setVisibility(View.GONE);
					dc.text_message.setText(R.string.text_error_facebook_info);
					dc.button1.setText(R.string.dialog_close);
				}
			};
		}.execute();
	}

	/**
	 * Reads the profile from the connected client. Any failure shows a message and leaves the
	 * fields empty.
	 */
	private void startRequestGPlusInfo() {
		String user_id = "", user_name = "", user_email = "", user_photo = "";
		try {
			if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(googleApiClient);
				user_id = currentPerson.getId();
				user_name = currentPerson.getDisplayName();
				user_photo = currentPerson.getImage().getUrl();
				// The email comes from the account name, not from the Person object.
				user_email = Plus.AccountApi.getAccountName(googleApiClient);
			}
			else {
				dc.progress.setVisibility(View.GONE);
				dc.text_message.setText("Person information is null");
				dc.button1.setText(R.string.dialog_close);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			dc.progress.setVisibility(View.GONE);
			dc.text_message.setText(e.getMessage());
			dc.button1.setText(R.string.dialog_close);
		}
		// user_email is assigned last, so every failure branch above leaves it empty. This else
		// then replaces the earlier message with text_error_gplus_info.
		if (!user_email.equals("") && !user_name.equals("")) {
			prefs.setGPlusUserId(user_id);
			prefs.setGPlusUserEmail(user_email);
			prefs.setGPlusUserName(user_name);
			prefs.setGPlusUserPhoto(user_photo);
			prefs.storeSharedPreferencesGPlus(getApplicationContext());
			startRequestSocialLogin(Auth.SOCIAL_ID_GPLUS);
		}
		else {
			dc.progress.setVisibility(View.GONE);
			dc.text_message.setText(R.string.text_error_gplus_info);
			dc.button1.setText(R.string.dialog_close);
		}
	}

	/**
	 * Posts a stored social profile to the social login. Known members are logged in, and any
	 * other reply opens SocialRegisterActivity with the profile prefilled.
	 */
	private void startRequestSocialLogin(final int social_id) {
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_try_login);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext())
						.cancelPendingRequests(TAG_SOCIAL_LOGIN);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);

		String url = "https://api.portal.example/rest/sociallogin";
		String email = "";
		String social_user_id = "";
		String full_name = "";
		String image_photo = "";
		// Picks the profile fields for the provider. An unknown social_id leaves them all empty.
		switch (social_id) {
		case Auth.SOCIAL_ID_PATH:
			email = prefs.getPathUserEmail();
			social_user_id = prefs.getPathUserId();
			full_name = prefs.getPathUserName();
			image_photo = prefs.getPathUserPhoto();
			break;
		case Auth.SOCIAL_ID_FACEBOOK:
			email = prefs.getFacebookUserEmail();
			social_user_id = prefs.getFacebookUserId();
			full_name = prefs.getFacebookUserName();
			// Facebook stores no photo, so its URL is built from the user id.
			image_photo = "http://graph.facebook.com/"
					+ prefs.getFacebookUserId() + "/picture?type=large";
			break;
		case Auth.SOCIAL_ID_GPLUS:
			email = prefs.getGPlusUserEmail();
			social_user_id = prefs.getGPlusUserId();
			full_name = prefs.getGPlusUserName();
			image_photo = prefs.getGPlusUserPhoto();
			break;
		default:
			break;
		}
		// Final copies are needed because the anonymous request classes can only capture final
		// locals, and the variables above are reassigned in the switch.
		final String email_value = email;
		final String social_user_id_value = social_user_id;
		final String full_name_value = full_name;
		final String image_photo_value = image_photo;
		VolleyStringRequest requestSocialLogin = new VolleyStringRequest(
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int status = 0;
							if (json.has("status"))
								status = json.getInt("status");
							String message = "";
							if (json.has("message"))
								message = json.getString("message");
							int member_id = 0;
							if (json.has("member_id"))
								member_id = json.getInt("member_id");
							String username = "";
							if (json.has("username"))
								username = json.getString("username");
							// This local shadows the outer full_name, so setLogin receives the
							// server's name, while the register extras use full_name_value from
							// the provider.
							String full_name = "";
							if (json.has("full_name"))
								full_name = json.getString("full_name");
							String image_photo = "";
							if (json.has("image_photo"))
								image_photo = json.getString("image_photo");
							String gender = "";
							if (json.has("gender"))
								gender = json.getString("gender");
							String birth_date = "";
							if (json.has("birth_date"))
								birth_date = json.getString("birth_date");
							String phone = "";
							if (json.has("phone"))
								phone = json.getString("phone");
							String address = "";
							if (json.has("address"))
								address = json.getString("address");
							String city = "";
							if (json.has("city"))
								city = json.getString("city");
							// On success the dialog stays open with the server message. Only
							// tapping Close dismisses it and moves on to the success activity.
							if (status == 1 && member_id != 0) {
								auth.setLogin(Prefs.LOGIN_TYPE_VIVA, social_id, member_id, 0,
										email_value, username, full_name,
										image_photo, gender, birth_date, phone,
										address, city);
								dc.progress.setVisibility(View.GONE);
								dc.text_message.setText(message);
								dc.button1.setText(R.string.dialog_close);
								dc.button1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dc.dismiss();
										goToSuccessActivity();
									}
								});
							}
							else {
								// Any reply that is not a success leads to registration. The
								// result comes back as REQUEST_SOCIAL_REGISTER, and RESULT_OK
								// there finishes the login.
								dc.dismiss();
								Intent intent = new Intent(LoginActivity.this,
										SocialRegisterActivity.class);
								intent.putExtra(
										EXTRA_ORIENTATION,
										orientation);
								intent.putExtra(
										"extra_social_id",
										social_id);
								intent
										.putExtra(
												"extra_social_user_id",
												social_user_id_value);
								intent
										.putExtra(
												"extra_email",
												email_value);
								intent
										.putExtra(
												"extra_full_name",
												full_name_value);
								intent
										.putExtra(
												"extra_image_photo",
												image_photo_value);
								intent.putExtra(
										"extra_message",
										message);
								startActivityForResult(intent,
										REQUEST_SOCIAL_REGISTER);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(e.getMessage());
							dc.button1.setText(R.string.dialog_close);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(Function
								.parseVolleyError(error));
						dc.button1.setText(R.string.dialog_close);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The body uses the final copies, so it matches the provider chosen when the
				// request was built.
				params.put("client_id", prefs.getGCMClientId());
				params.put("social_id", String.valueOf(social_id));
				params.put("email", email_value);
				params.put("social_user_id", social_user_id_value);
				params.put("full_name", full_name_value);
				params.put("image_photo", image_photo_value);
				Log.e(LoginActivity.TAG, "social_id=" + social_id);
				Log.e(LoginActivity.TAG, "email=" + email_value);
				Log.e(LoginActivity.TAG, "social_user_id=" + social_user_id_value);
				Log.e(LoginActivity.TAG, "full_name=" + full_name_value);
				Log.e(LoginActivity.TAG, "image_photo= " + image_photo_value);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(requestSocialLogin,
				TAG_SOCIAL_LOGIN);
	}
}
