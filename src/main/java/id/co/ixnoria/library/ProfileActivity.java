/*
 * Shows the logged-in member's profile from Prefs and lets the user switch into an edit mode where
 * the photo, gender, birth date and city are chosen through dialogs. onCreate wires the listeners,
 * then setDefaultValue fills the views from Prefs and setView(false) locks them. Cancel and Back
 * in edit mode reload the Prefs values and lock the views again. City choice runs pickProvince
 * then pickCity. Each first fetches its list over Volley when the static cache has nothing, parses
 * it in an AsyncTask, and calls itself again from onPostExecute to show the list.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.Var;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

	public static final String TAG = Var.class.getSimpleName();
	
	/**
	 * Intent extra key read in onCreate; its int value goes to setRequestedOrientation, and
	 * portrait is used when the extra is absent.
	 */
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	
	/**
	 * Request code passed to startActivityForResult by the photo click and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_SELECT_PICTURE = 1;

	public static final String LIST_PROVINCE_URL = "http://api.news-portal.example/app/location/";
	/**
	 * The province id is appended directly to this base, so id "12" requests the base followed by
	 * "12".
	 */
	public static final String LIST_CITY_URL = "http://api.news-portal.example/app/location/p/";

	/**
	 * Volley tags that let each start-request method cancel an older pending request of the same
	 * kind before queueing a new one.
	 */
	public static final String TAG_PROVINCE = "province";
	public static final String TAG_CITY = "city";
	
	private Prefs prefs;

	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	private ArrayList<String> months;

	private FrameLayout frame_image;
	private ImageView image_photo;
	private TextView text_email;
	private EditText edit_username;
	private EditText edit_full_name;
	private TextView text_gender;
	private TextView text_birth_date;
	private EditText edit_phone;
	private EditText edit_address;
	private TextView text_city;
	private Button button_edit;
	private Button button_close;
	private Button button_save;
	private Button button_cancel;
	private LinearLayout layout_edit;
	private LinearLayout layout_save;

	/**
	 * Parallel arrays: index i of items_gender_key is the stored code for the label at index i of
	 * items_gender, so code "2" is shown as "Female".
	 */
	private final CharSequence[] items_gender_key = new CharSequence[] { "1", "2" };
	private final CharSequence[] items_gender = new CharSequence[] { "Male", "Female" };
	/**
	 * Holds the gender code, not the label; setDefaultValue overwrites it from Prefs and the
	 * gender dialog overwrites it on a pick.
	 */
	private String gender = "";
	/**
	 * Kept as yyyy-MM-dd text; an empty value means no date, and pickBirthDate parses it to seed
	 * the picker.
	 */
	private String birth_date = "";

	private DisplayImageOptions options;

	/**
	 * Static, so lists fetched once are reused by later instances of this activity; provinces_id
	 * and provinces_name are filled in step, so the same index pairs an id with its name.
	 */
	private static ArrayList<String> provinces_id = new ArrayList<String>();
	private static ArrayList<String> provinces_name = new ArrayList<String>();
	/**
	 * Keyed by province id; only non-empty city lists are stored, so a province that returned no
	 * cities is fetched again on every pick.
	 */
	private static HashMap<String, ArrayList<String>> cities = new HashMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get activity orientation
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
		}

		// months is indexed by the zero-based Calendar month when a birth date is shown.
		months = Var.getInstance(this).getMonth();
		prefs = Prefs.getInstance(this);

		// init image loader options
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(500))
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// set activity
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_profile);

		// get id view
		frame_image = (FrameLayout) findViewById(R.id.frame_image);
		image_photo = (ImageView) findViewById(R.id.image_photo);
		text_email = (TextView) findViewById(R.id.text_email);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_full_name = (EditText) findViewById(R.id.edit_full_name);
		text_gender = (TextView) findViewById(R.id.text_gender);
		text_birth_date = (TextView) findViewById(R.id.text_birth_date);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_address = (EditText) findViewById(R.id.edit_address);
		text_city = (TextView) findViewById(R.id.text_city);
		button_edit = (Button) findViewById(R.id.button_edit);
		button_close = (Button) findViewById(R.id.button_close);
		button_save = (Button) findViewById(R.id.button_save);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		layout_save = (LinearLayout) findViewById(R.id.layout_save);

		// set image profile
		image_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_SELECT_PICTURE);
			}
		});

		// set gender
		text_gender.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_full_name.getWindowToken(), 0);
					
					pickGender();
				}
			}
		});
		text_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pickGender();
			}
		});

		// set birth date
		text_birth_date.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pickBirthDate(birth_date);
				}
			}
		});
		text_birth_date.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				pickBirthDate(birth_date);
			}
		});

		// set city
		text_city.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pickProvince();
				}
			}
		});
		text_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pickProvince();
			}
		});
		
		// set edit?close
		button_edit.setVisibility(View.GONE);
		button_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A member id of 0 is treated as not logged in, and edit mode is refused with a
				// toast.
				if (prefs.getLoginMemberId() == 0) {
					Toast.makeText(ProfileActivity.this, R.string.need_login, Toast.LENGTH_SHORT).show();
				} else {
					setView(true);
				}
			}
		});
		button_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// Called after finish so this exit animation replaces the default one.
				overridePendingTransition(R.anim.appear, R.anim.slide_up_out);
			}
		});
		
		// set save?cancel
		button_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setView(false);
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloading from Prefs before locking discards edits in the views and in the
				// gender and birth_date fields.
				setDefaultValue();
				setView(false);
			}
		});
		
		setDefaultValue();
		setView(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case (REQUEST_SELECT_PICTURE): {
			if (resultCode == Activity.RESULT_OK) {
				// The picked URI is turned into a file path through the MediaStore DATA column
				// because BitmapFactory.decodeFile needs a path.
				Uri uri = data.getData();
				String mCurrentPhotoPath = getRealPathFromURI(uri);
				
				// Target dimensions of the image
				int target_width = 300;
				int target_height = 200;

				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixel
				// memory.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				// Determine how much to scale down the image
				int scaleFactor = 1;
				// The shorter side is divided by its matching target. Example: a 3000x2000 photo
				// gives round(2000/200) = 10, so the decode comes out near 300x200; a 250x150
				// photo is within both targets and keeps factor 1.
				if ((photoW > target_width) || (photoH > target_height)) {
					if (photoW > photoH) {
						scaleFactor = Math.round((float) photoH
								/ (float) target_height);
					} else {
						scaleFactor = Math.round((float) photoW
								/ (float) target_width);
					}
				}

				// Decode the image file into a scaled-down Bitmap
				bmOptions.inJustDecodeBounds = false;
				// The second pass decodes the pixels using the sample size computed above.
				bmOptions.inSampleSize = scaleFactor;
				Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
				
				image_photo.setImageBitmap(bitmap);
				image_photo.setBackgroundResource(R.drawable.image_profile);
			}
		}
		}
	}

	@Override
	public void onBackPressed() {
		// A visible layout_save means edit mode, so Back acts like Cancel there instead of closing
		// the activity.
		if (layout_save.getVisibility() == View.VISIBLE) {
			setDefaultValue();
			setView(false);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.appear, R.anim.slide_up_out);
		}
	}
	
	/**
	 * Moving focus to frame_image at the end keeps any field from holding focus, which matters
	 * because focus on the gender, date or city view opens its picker.
	 */
	private void setView(boolean is_edit) {
		image_photo.setClickable(is_edit);
		edit_username.setEnabled(is_edit);
		edit_full_name.setEnabled(is_edit);
		text_gender.setEnabled(is_edit);
		text_birth_date.setEnabled(is_edit);
		edit_phone.setEnabled(is_edit);
		edit_address.setEnabled(is_edit);
		text_city.setEnabled(is_edit);
		
		layout_edit.setVisibility(is_edit ? View.GONE : View.VISIBLE);
		layout_save.setVisibility(is_edit ? View.VISIBLE : View.GONE);

		frame_image.requestFocus();
	}
	
	/**
	 * Prefs is the source for every shown value; Cancel and Back call this to undo unsaved edits.
	 */
	private void setDefaultValue() {
		// get data for pref
		gender = prefs.getLoginGender();
		birth_date = prefs.getLoginBirthDate();
		
		// set value
		text_email.setText(prefs.getLoginEmail());
		edit_username.setText(prefs.getLoginUsername());
		edit_full_name.setText(prefs.getLoginFullName());
		edit_phone.setText(prefs.getLoginPhone());
		edit_address.setText(prefs.getLoginAddress());
		text_city.setText(prefs.getLoginCity());
		
		// set gender
		text_gender.setText("");
		for (int i = 0; i < items_gender_key.length; i++) {
			if (gender.equals(items_gender_key[i])) {
				text_gender.setText(items_gender[i]);
			}
		}
		
		// set date of birth
		if (!birth_date.equals("")) {
			// parse string to date
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date;
			try {
				date = sdf.parse(birth_date);
			} catch (ParseException e) {
				date = new Date();
			}
			
			// set text birt_date
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			text_birth_date.setText(
					cal.get(Calendar.DAY_OF_MONTH) + " "
							+ months.get(cal.get(Calendar.MONTH)) + " "
							+ cal.get(Calendar.YEAR));
		} else {
			text_birth_date.setText("");
		}

		// load image from cache or server
		if (!prefs.getLoginImagePhoto().equals("")) {
			ImageLoader.getInstance().displayImage(prefs.getLoginImagePhoto(), image_photo, options);
		}
	}

	private void pickGender() {
		// -1 leaves no item preselected when the stored code matches neither key.
		int checked_item = -1;
		for (int i = 0; i < items_gender_key.length; i++) {
			if (gender.equals(items_gender_key[i])) {
				checked_item = i;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
		builder.setTitle(R.string.pick_gender)
		.setSingleChoiceItems(items_gender, checked_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The code goes into gender and the label into text_gender, matching how
				// setDefaultValue maps them.
				gender = (String) items_gender_key[which];
				text_gender.setText(items_gender[which]);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void pickBirthDate(String date_bd) {
		// date of birth in String
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Starts as now, so an empty or malformed date_bd, which makes parse throw, opens the
		// picker on today.
		Date date = new Date();
		try {
			date = sdf.parse(date_bd);
		} catch (ParseException e) {
			// fall back to today
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		int year, month, day;
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dialog = new DatePickerDialog(this,
				new OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based and gets +1, then both parts are zero-padded
						// by cutting a "0" prefix. March (2) gives "03" kept whole, November (10)
						// gives "011" cut to "11", and day 5 gives "05" while day 15 gives "015"
						// cut to "15".
						birth_date = year + "-" + (("0" + (monthOfYear + 1)).substring((monthOfYear < 9) ? 0 : 1))
								+ "-" + (("0" + dayOfMonth).substring((dayOfMonth >= 10) ? 1 : 0));
						text_birth_date.setText(dayOfMonth + " "
								+ months.get(monthOfYear) + " " + year);
					}
				}, year, month, day);
		dialog.show();
	}
	
	/**
	 * Only builds the dialog; the start-request methods show it and dismiss it when the response
	 * or error arrives.
	 */
	private ProgressDialog pickProgress(String title, String msg) {
		ProgressDialog progress= new ProgressDialog(this);
		progress.setTitle(title);
		progress.setMessage(msg);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);
		
		return progress;
	}
	
	private void pickProvince() {
		// An empty cache starts a fetch, and a successful one calls pickProvince again from
		// onPostExecute to show the list.
		if (provinces_id.size() == 0) {
			startRequestProvince(pickProgress(getString(R.string.pick_province), getString(R.string.pick_province_message)));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
			builder.setTitle(R.string.pick_province)
			.setItems(provinces_name.toArray(new CharSequence[provinces_name.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A pick chains straight into the city dialog for the chosen province id.
					pickCity(provinces_id.get(which));
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void startRequestProvince(final ProgressDialog dialog) {
		dialog.show();

		// Cancelling by tag drops any earlier province request still pending, so only one response
		// refills the shared lists.
		VolleySingleton.getInstance(ProfileActivity.this).cancelPendingRequests(TAG_PROVINCE);

		VolleyStringRequest requestProvince = new VolleyStringRequest(Request.Method.GET,
				LIST_PROVINCE_URL, new Response.Listener<String>() {
					public void onResponse(String response) {
						// Parsing runs on a background thread; onPostExecute runs on the main
						// thread, where dialogs can be shown.
						new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								boolean found = false;

								// Cleared before parsing so a refetch replaces the lists; if the
								// JSON fails partway, the entries parsed before the error remain.
								provinces_id.clear();
								provinces_name.clear();

								try {
									JSONObject object = new JSONObject(params[0]);
									JSONArray json_array = object.getJSONArray("response");
									for (int i = 0; i < json_array.length(); i++) {
										JSONObject json_province = json_array.getJSONObject(i);

										String provinceId = json_province.getString("id_propinsi");
										String name = json_province.getString("nama");

										provinces_id.add(provinceId);
										provinces_name.add(name);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Success means at least one province was parsed; otherwise the
								// progress dialog simply closes without showing a list.
								if (provinces_id.size() != 0) {
									found = true;
								}

								return found;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									pickProvince();
								}

								dialog.dismiss();
							}
						}.execute(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// A network error only closes the progress dialog; the cache stays empty,
						// so the next pick tries the request again.
						dialog.dismiss();
					}
				});

		VolleySingleton.getInstance(ProfileActivity.this).addToRequestQueue(requestProvince, TAG_PROVINCE);
	}

	private void pickCity(String province_id) {
		// A cached province shows its cities at once; otherwise they are fetched and this method
		// is re-entered.
		if (!cities.containsKey(province_id)) {
			startRequestCity(pickProgress(getString(R.string.pick_city), getString(R.string.pick_city_message)), province_id);
		} else {
			// Captured as a final array so the click listener can copy the chosen name into
			// text_city.
			final CharSequence[] city = cities.get(province_id).toArray(new CharSequence[cities.get(province_id).size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
			builder.setTitle(R.string.pick_city)
			.setItems(city, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					text_city.setText(city[which]);
					dialog.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pickProvince();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void startRequestCity(final ProgressDialog dialog, final String province_id) {
		dialog.show();

		// Cancels a pending city request for any province before queueing this one.
		VolleySingleton.getInstance(ProfileActivity.this).cancelPendingRequests(TAG_CITY);

		VolleyStringRequest requestCity = new VolleyStringRequest(Request.Method.GET,
				LIST_CITY_URL + province_id, new Response.Listener<String>() {
					public void onResponse(String response) {
						new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								boolean found = false;

								// Built locally and cached only when it has entries, so a failed
								// or empty fetch leaves no cache entry behind.
								ArrayList<String> city = new ArrayList<String>();

								try {
									JSONObject object = new JSONObject(params[0]);
									JSONArray json_array = object.getJSONArray("response");
									for (int i = 0; i < json_array.length(); i++) {
										JSONObject json_city = json_array.getJSONObject(i);

										String name = json_city.getString("nama");
										city.add(name);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								if (city.size() != 0) {
									cities.put(province_id, city);
								}

								if (city.size() != 0) {
									found = true;
								}

								return found;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								if (result) {
									// On re-entry pickCity finds the new cache entry and shows the
									// city dialog.
									pickCity(province_id);
								}

								dialog.dismiss();
							}
						}.execute(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Errors just close the progress dialog, and the next pick of this
						// province requests it again.
						dialog.dismiss();
					}
				});

		VolleySingleton.getInstance(ProfileActivity.this).addToRequestQueue(requestCity, TAG_CITY);
	}
	
	/**
	 * Queries the content resolver for the file-path column of the given URI, and returns null
	 * when the cursor has no first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
}
