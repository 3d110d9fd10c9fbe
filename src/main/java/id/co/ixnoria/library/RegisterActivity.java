/*
 * Shows a registration form for email, full name and password, checks the fields locally, and
 * posts them with a client id from Prefs through the shared Volley queue. onCreate reads the
 * orientation, builds the views and wires the listeners. A valid submit calls
 * startRequestRegister, which moves the DialogCustom from a processing state to the server's
 * message. The request is queued under TAG_REGISTER, and onStop and the dialog's Cancel button
 * both cancel by that tag.
 */
package id.co.ixnoria.library;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class RegisterActivity extends ActionBarActivity {
	
	// Some Constants
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	
	public static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Queue tag shared by addToRequestQueue and both cancelPendingRequests calls; they must match
	 * for a cancel to reach the request.
	 */
	public static final String TAG_REGISTER = "register";
	
	// Action Bar
	private Toolbar toolbar;
	
	// Views
	private EditText edit_email, edit_full_name, edit_password;
	private ToggleButton toggle_password;
	private Button button_submit, button_cancel;
	private DialogCustom dc;
	
	// Vars
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default portrait orientation is kept when the extras lack EXTRA_ORIENTATION.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
		}
		
		// ATTag is set up from four Configs entries on every onCreate, ahead of the page tag that
		// onStart sends.
		ATTag.init(getApplication(), 
				Configs.getConfig().get("at_sub_domain"), 
				Configs.getConfig().get("at_site_id"), 
				Configs.getConfig().get("at_sub_site"))
				.setLogDomain(Configs.getConfig().get("at_log_domain"));

		// One dialog per activity instance is reused by every submit; startRequestRegister resets
		// its spinner, text and buttons each time.
		dc = new DialogCustom(this, R.style.ThemeWithCorners);
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_register);
		
		toolbar = (Toolbar) findViewById(R.id.actionBar);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_full_name = (EditText) findViewById(R.id.edit_full_name);
		edit_password = (EditText) findViewById(R.id.edit_password);
		toggle_password = (ToggleButton) findViewById(R.id.toggle_password);
		button_submit = (Button) findViewById(R.id.button_submit);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		
		/*--- ACTION BAR ---*/
		toolbar.setTitle(R.string.text_registration_form);
		toolbar.setBackgroundResource(R.color.ab_bg);
		
		// The toolbar must be installed with setSupportActionBar before getSupportActionBar can
		// return it; the up arrow then arrives in onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

		toggle_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked restores the password
				// variation, which masks it again.
				if (isChecked) {
	        		edit_password.setInputType(InputType.TYPE_CLASS_TEXT);
	        	} else {
	        		edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	        	}
			}
			
		});
		
		button_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When Function.isConnectivityAvailable returns false, nothing is validated or
				// sent.
				if (Function.isConnectivityAvailable(RegisterActivity.this, true)) {
					// All three checks always run, so each invalid field gets its own error at
					// once, and the request starts only if none failed. Example: a bad email plus
					// an empty name marks both fields and sends nothing.
					boolean valid = true;
					
					if (!Function.isEmailValid(edit_email.getText().toString())) {
						valid = false;
						edit_email.setError(getResources().getString(R.string.invalid_email));
					}
					
					// The name is not trimmed, so only a fully empty field fails here.
					if (edit_full_name.getText().toString().equals("")) {
						valid = false;
						edit_full_name.setError(getResources().getString(R.string.invalid_full_name));
					}
					
					if (!Function.isPasswordLengthValid(edit_password.getText().toString())) {
						valid = false;
						edit_password.setError(getResources().getString(R.string.invalid_password_length));
					}
					
					if (valid) {
						startRequestRegister();
					}
				}
			}
			
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			
		});
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves with the same slide-right transition as the Cancel button.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so coming back to this screen sends the page tag again.
		ATParams atp = new ATParams();
		atp.setPage("REGISTRATION_SCREEN");
		atp.xt_sendTag();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels any registration still queued under TAG_REGISTER.
		VolleySingleton.getInstance(this).cancelPendingRequests(TAG_REGISTER);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Up goes through onBackPressed for its transition; the superclass result is still
			// returned.
			case android.R.id.home:
				onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void startRequestRegister() {
		// Processing state: spinner shown, a Cancel button that cancels by tag and dismisses, the
		// second button hidden. These settings last until a listener below overwrites them.
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_processing);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_REGISTER);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);
		
		String url = "https://api.streaming.example/rest/vregister";
		
		VolleyStringRequest requestRegister = new VolleyStringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// A body that is not JSON, or that lacks status or message, throws
					// JSONException, and that exception's message is shown instead.
					try {
						JSONObject json = new JSONObject(response);
						
						int status = json.getInt("status");
						String message = json.getString("message");
						
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(message);
						dc.button1.setText(R.string.dialog_close);
						
						// Only status 1 replaces the button action with dismiss-and-finish. For
						// any other status the button keeps its Cancel action, so closing the
						// dialog leaves the form open for correction.
						if (status == 1) {
							dc.button1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dc.dismiss();
									finish();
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
				
			}, 
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dc.progress.setVisibility(View.GONE);
					// Function.parseVolleyError turns the Volley error into the text shown.
					dc.text_message.setText(Function.parseVolleyError(error));
					dc.button1.setText(R.string.dialog_close);
				}
			
			}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Fields are read from the views when this is called, so the body carries the
					// text at send time.
					Map<String, String> params = new HashMap<String, String>();
					params.put("client_id", Prefs.getInstance(getBaseContext()).getGCMClientId());
					params.put("email", edit_email.getText().toString());
					params.put("full_name", edit_full_name.getText().toString());
					params.put("password", edit_password.getText().toString());
					return params;
				};
				
		};
		
		VolleySingleton.getInstance(this).addToRequestQueue(requestRegister, TAG_REGISTER);
	}
}
