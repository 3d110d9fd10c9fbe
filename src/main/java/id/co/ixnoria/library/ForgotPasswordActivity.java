/*
 * Screen that collects an email and posts it, together with the stored push client id, to the
 * forgot-password endpoint. onCreate reads an optional orientation extra, starts the ATTag tracker
 * from Configs and sets up the toolbar. Submit checks connectivity and the email format, then
 * calls startRequestForgotPassword. That method shows a progress dialog and queues a Volley POST
 * under TAG_FORGOT_PASSWORD. The reply's message is shown in the same dialog. Requests under that
 * tag are cancelled by the dialog's cancel button and in onStop.
 */
package id.co.ixnoria.library;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.at.ATParams;
import com.at.ATTag;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends ActionBarActivity {
	public static final String TAG = ForgotPasswordActivity.class
			.getSimpleName();
	/**
	 * Intent extra holding a screen orientation constant; when it is absent the portrait default
	 * stays.
	 */
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	/**
	 * Volley tag shared by the queueing call, the dialog's cancel button and onStop, so all three
	 * act on the same requests.
	 */
	public static final String TAG_FORGOT_PASSWORD = "forgot_password";
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private Auth auth;
	private Toolbar toolbar;
	private Button button_submit, button_cancel;
	private EditText edit_email;
	private DialogCustom dc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Passing the current value as the default keeps portrait when the bundle lacks the
			// key.
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
		}
		auth = Auth.getInstance(this);
		ATTag atTag = ATTag.init(getApplication(), Configs.getConfig()
				.get("at_sub_domain"),
				Configs.getConfig().get("at_site_id"),
				Configs.getConfig().get("at_sub_site"));
		atTag.setLogDomain(Configs.getConfig().get("at_log_domain"));
		dc = new DialogCustom(this, R.style.ThemeWithCorners);
		// The orientation is requested before setContentView, so the layout is first inflated for
		// it.
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_forgot_password);
		toolbar = (Toolbar) findViewById(R.id.actionBar);
		edit_email = (EditText) findViewById(R.id.edit_email);
		button_submit = (Button) findViewById(R.id.button_submit);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		toolbar.setTitle(R.string.text_forgot_password_form);
		toolbar.setBackgroundResource(R.color.ab_bg);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		button_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When this returns false nothing else happens on the click.
				if (Function.isConnectivityAvailable(ForgotPasswordActivity.this, true)) {
					boolean isValidate = true;
					// isValidate collects the field checks; a bad email puts an error on the field
					// and sends no request.
					if (!Function.isEmailValid(edit_email.getText().toString())) {
						isValidate = false;
						edit_email.setError(getResources().getString(
								R.string.invalid_email));
					}
					if (isValidate) {
						startRequestForgotPassword();
					}
				}
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// overridePendingTransition runs right after finish so the slide animation applies
				// to this closing screen.
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ATParams atParams = new ATParams();
		atParams.setPage("FORGOT_PASSWORD_SCREEN");
		atParams.xt_sendTag();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled Volley requests deliver no callback, so a reply cannot reach the dialog after
		// the screen stops.
		VolleySingleton.getInstance(this).cancelPendingRequests(
				TAG_FORGOT_PASSWORD);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is routed through onBackPressed so it plays the same slide animation; the super call
		// still runs afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void startRequestForgotPassword() {
		// The one DialogCustom is reused on every submit, so its progress, text and buttons are
		// reset here after the previous reply changed them.
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_processing);
		dc.button1.setText(R.string.dialog_cancel);
		// This cancel listener stays in place unless a reply has status 1, so after a failure the
		// close button only cancels and dismisses.
		dc.button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext())
						.cancelPendingRequests(TAG_FORGOT_PASSWORD);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);
		VolleyStringRequest requestForgotPassword = new VolleyStringRequest(
				Request.Method.POST, auth.VIVA_FORGOT_PASSWORD_URL,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// getInt and getString throw JSONException when a key is missing, and
							// the catch shows the exception text instead. For example,
							// {"status":0,"message":"m"} shows m under a close label, and the
							// screen stays open.
							int status = json.getInt("status");
							String message = json.getString("message");
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(message);
							dc.button1.setText(R.string.dialog_close);
							// Only status 1 makes close also finish the activity.
							if (status == 1) {
								dc.button1
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dc.dismiss();
												finish();
												overridePendingTransition(
														R.anim.slide_right_in,
														R.anim.slide_right_out);
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(e.getMessage());
							dc.button1.setText(R.string.dialog_close);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dc.progress.setVisibility(View.GONE);
						// Network and HTTP failures are turned into display text by
						// Function.parseVolleyError.
						dc.text_message.setText(Function.parseVolleyError(error));
						dc.button1.setText(R.string.dialog_close);
					}
				}) {
			/**
			 * Passing the POST parameters
			 */
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so the email is read at send
				// time. The client id comes from Prefs and may be empty when GCM backend
				// registration has not succeeded.
				params.put(
						"client_id",
						Prefs.getInstance(getBaseContext())
								.getGCMClientId());
				params.put("email", edit_email.getText().toString());
				return params;
			}

		};
		VolleySingleton.getInstance(this).addToRequestQueue(
				requestForgotPassword, TAG_FORGOT_PASSWORD);
	}
}
