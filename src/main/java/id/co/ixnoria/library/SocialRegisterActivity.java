/*
 * Completes a registration that begins with a social sign-in. The launching Intent supplies the
 * social ids, a message, the email, the full name and a photo, and the user only adds a password.
 * onCreate keeps these extras in fields and shows the message, email and name read-only. A valid
 * submit calls startRequestSocialRegister, which posts the stored values, the password and a
 * client id under TAG_SOCIAL_REGISTER. A successful reply stores the login through Auth and sets
 * RESULT_OK, and the dialog's Close button then finishes the activity.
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
import android.widget.TextView;
import android.widget.Toast;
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

public class SocialRegisterActivity extends ActionBarActivity {

	// Some Constants
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	/**
	 * Keys for the Intent extras read in onCreate; the caller must put values under the same
	 * names.
	 */
	public static final String EXTRA_SOCIAL_ID = "extra_social_id";
	public static final String EXTRA_SOCIAL_USER_ID = "extra_social_user_id";
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_EMAIL = "extra_email";
	public static final String EXTRA_FULL_NAME = "extra_full_name";
	public static final String EXTRA_IMAGE_PHOTO = "extra_image_photo";
	
	public static final String TAG = SocialRegisterActivity.class.getSimpleName();
	public static final String TAG_SOCIAL_REGISTER = "social_register";
	public static final String TAG_GUEST_REGISTER = "guest_register";
	
	// Action Bar
	private Toolbar toolbar;
	
	// Views
	private TextView text_message, text_email, text_full_name;
	private EditText edit_password;
	private ToggleButton toggle_password;
	private Button button_submit, button_cancel;
	private DialogCustom dc;
	
	// Vars
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, social_id;
	/**
	 * Extras are kept in fields because getParams and the success branch read them long after
	 * onCreate returns.
	 */
	private String social_user_id, message, email, full_name, image_photo;
	
	// Classes
	private Auth auth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Auth is fetched here so the response listener can call setLogin later.
		auth = Auth.getInstance(this);
		
		ATTag.init(getApplication(), 
				Configs.getConfig().get("at_sub_domain"), 
				Configs.getConfig().get("at_site_id"), 
				Configs.getConfig().get("at_sub_site"))
				.setLogDomain(Configs.getConfig().get("at_log_domain"));
		
		// Missing extras leave the strings null and social_id at 0; orientation stays portrait.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
			// getInt gives 0 when EXTRA_SOCIAL_ID is absent, and that 0 is then posted as
			// social_id.
			social_id = extras.getInt(EXTRA_SOCIAL_ID);
			social_user_id = extras.getString(EXTRA_SOCIAL_USER_ID);
			message = extras.getString(EXTRA_MESSAGE);
			email = extras.getString(EXTRA_EMAIL);
			full_name = extras.getString(EXTRA_FULL_NAME);
			image_photo = extras.getString(EXTRA_IMAGE_PHOTO);
		}
		
		dc = new DialogCustom(this, R.style.ThemeWithCorners);
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_social_register);
		
		toolbar = (Toolbar) findViewById(R.id.actionBar);
		text_message = (TextView) findViewById(R.id.text_message);
		text_email = (TextView) findViewById(R.id.text_email);
		text_full_name = (TextView) findViewById(R.id.text_full_name);
		edit_password = (EditText) findViewById(R.id.edit_password);
		toggle_password = (ToggleButton) findViewById(R.id.toggle_password);
		button_submit = (Button) findViewById(R.id.button_submit);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		
		/*--- ACTION BAR ---*/
		toolbar.setTitle(R.string.text_social_registration_form);
		toolbar.setBackgroundResource(R.color.ab_bg);
		
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Submit validates the text of these views, but the request sends the stored fields, which
        // were filled from the same extras.
        text_message.setText(message);
        text_email.setText(email);
        text_full_name.setText(full_name);
        
        toggle_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
				boolean valid = true;
				
				// These locals shadow the fields of the same names and are used only for
				// validation.
				String email = text_email.getText().toString();
				String full_name = text_full_name.getText().toString();
				String password = edit_password.getText().toString();
				
				// Email and name are shown in TextViews, so their failures appear as Toasts, while
				// a password failure marks the EditText. Every check runs before valid is tested.
				if (!Function.isEmailValid(email)) {
					valid = false;
					Toast.makeText(SocialRegisterActivity.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
				}
				
				if (full_name.equals("")) {
					valid = false;
					Toast.makeText(SocialRegisterActivity.this, getResources().getString(R.string.invalid_full_name), Toast.LENGTH_SHORT).show();
				}
				
				if (!Function.isPasswordLengthValid(password)) {
					valid = false;
					edit_password.setError(getResources().getString(R.string.invalid_password_length));
				}
				
				if (valid) {
					startRequestSocialRegister();
				}
				
			}
		});
        
        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reuses onBackPressed so it exits with the same slide-right transition.
                onBackPressed();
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
    	
    	ATParams atp = new ATParams();
        atp.setPage("SOCIAL_REGISTRATION_SCREEN");
        atp.xt_sendTag();
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	// Requests under both declared tags are cancelled when the screen stops, so a late reply
    	// is not acted on here.
    	VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SOCIAL_REGISTER);
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_GUEST_REGISTER);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up goes through onBackPressed for its transition before the superclass result is
        // returned.
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	private void startRequestSocialRegister() {
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.text_processing);
		dc.button1.setText(R.string.dialog_cancel);
		// While processing, this button cancels TAG_SOCIAL_REGISTER requests and dismisses the
		// dialog. It keeps this action unless the success branch replaces it.
		dc.button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_SOCIAL_REGISTER);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);
		
		String url = "https://api.streaming.example/rest/socregister";
		
		VolleyStringRequest requestSocialRegister = new VolleyStringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							
							// Missing keys fall back to defaults instead of throwing: status and
							// member_id become 0, and message and image_photo become empty
							// strings. A value that cannot be read as the requested type still
							// throws JSONException.
							int status = json.has("status") ? json.getInt("status") : 0,
								member_id = json.has("member_id") ? json.getInt("member_id") : 0;
							
							String message = json.has("message") ? json.getString("message") : "",
									photo = json.has("image_photo") ? json.getString("image_photo") : "";
									
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(message);
							dc.button1.setText(R.string.dialog_close);
							
							// Success needs status 1 and a nonzero member_id. Example:
							// {"status":1,"message":"ok"} gives member_id 0, so the message is
							// shown but no login is stored and the activity stays open.
							if (status == 1 && member_id != 0) {
								
								// The stored login combines the email and full name from the
								// extras with the server's member_id and photo. Every other
								// argument is passed as 0 or an empty string.
								auth.setLogin(Prefs.LOGIN_TYPE_VIVA,
										social_id, 
										member_id,
										0,
										email,
										"",
										full_name,
										photo,
										"",
										"",
										"",
										"",
										"");
								
								// RESULT_OK is set as soon as the login is stored, so it still
								// holds if the user leaves with Back instead of Close.
								setResult(RESULT_OK);
										
								dc.button1.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dc.dismiss();
										finish();
										overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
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
						dc.text_message.setText(error.getMessage());
						dc.button1.setText(R.string.dialog_close);
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// The body uses the stored extras plus the current password text, with
						// social_id sent as its decimal string.
						Map<String, String> params = new HashMap<String, String>();
						params.put("client_id", Prefs.getInstance(getBaseContext()).getGCMClientId());
						params.put("social_id", String.valueOf(social_id));
						params.put("social_user_id", social_user_id);
						params.put("email", email);
						params.put("full_name", full_name);
						params.put("image_photo", image_photo);
						params.put("password", edit_password.getText().toString());
						return params;
					};
					
				};
				
				VolleySingleton.getInstance(this).addToRequestQueue(requestSocialRegister, TAG_SOCIAL_REGISTER);
	}
	
}
