/*
 * Lets a logged-in member give a star rating to one content item. onCreate reads the content id
 * from the launching intent and wires the submit button, which checks login before calling
 * startRequestRate. That method shows a progress dialog and POSTs the rating under the TAG_RATE
 * tag. The JSON response updates the item's rating in the local DB, and the activity closes only
 * when the server's status is 1. onStop cancels any request still queued under that tag and
 * dismisses the dialog.
 */
package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.util.DB;
import com.at.ATParams;
import com.at.ATTag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VIVATracker;
import id.co.ixnoria.library.share.VolleySingleton;
import id.co.ixnoria.library.share.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateActivity extends Activity
{
	public final static String TAG = RateActivity.class.getSimpleName();
	
	/**
	 * Intent extra holding the id of the content being rated; it goes into both the request URL
	 * and the local database update.
	 */
	public static final String EXTRA_CONTENT_ID = "extra_content_id";
	
	/**
	 * Volley tag shared by the queued rate request and both cancel calls, so cancelling by tag
	 * reaches the request started here.
	 */
	public static final String TAG_RATE = "rate";

	private RatingBar rate;
	private Button button;

	private String content_id;

	private DB db;
	private Prefs prefs;

	private DialogCustom dc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// content_id stays null when the activity is started without extras.
			content_id = extras.getString(EXTRA_CONTENT_ID);
		}
		
		db = DB.getInstance(this);
		prefs = Prefs.getInstance(this);

		ATTag.init(getApplication(), "YOUR_AT_LOG", "YOUR_AT_SITE_ID", "3").setLogDomain(".ati-host.net");
		
		dc = new DialogCustom(this, R.style.ThemeWithCorners);
		
		setContentView(R.layout.activity_rate);
		
		rate = (RatingBar)findViewById(R.id.rate);
		button = (Button) findViewById(R.id.button);

		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A member id of 0 is treated as not logged in, so no request is sent and a short
				// toast is shown instead.
				if (prefs.getLoginMemberId() == 0)
				{
					Toast.makeText(RateActivity.this, R.string.need_login, Toast.LENGTH_SHORT).show();
				}
				else
				{
					startRequestRate();
				}
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		String label = "RATE_SCREEN" + "#" + content_id;
		Tracker t = VIVATracker.getInstance(RateActivity.this).getTracker();
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(label);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		ATParams atp = new ATParams();
		atp.setPage(label);
		atp.xt_sendTag();
	}
	
	@Override
    public void onStop()
	{
        super.onStop();
        // Cancelling by tag on stop stops a late response from updating a dialog that has already
        // been dismissed.
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_RATE);
        dc.dismiss();
    }

	private void startRequestRate()
	{
		// The one dialog serves as progress indicator, message display and cancel button. Its
		// button1 cancels the request here, and after a failure it is relabelled as close while
		// keeping the same listener.
		dc.show();
		dc.progress.setVisibility(View.VISIBLE);
		dc.text_message.setText(R.string.processing);
		dc.button1.setText(R.string.dialog_cancel);
		dc.button1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_RATE);
				dc.dismiss();
			}
		});
		dc.button2.setVisibility(View.GONE);

		// The rating goes into the path as the RatingBar's float, so a 3.5-star choice ends the
		// URL with "/rate/3.5". Both path segments are URL-encoded.
		String url = "https://api.media-host.example/rest/rate/content_id/" + Uri.encode(content_id)
				+ "/rate/" + Uri.encode(String.valueOf(rate.getRating()));

		VolleyStringRequest requestRate = new VolleyStringRequest(
			Request.Method.POST,
			url,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					try
					{
						// All four fields must be present. A missing key throws JSONException
						// before the database is touched, and that exception's message is shown in
						// the dialog.
						final JSONObject json = new JSONObject(response);
						final int status = json.getInt("status");
						final String message = json.getString("message");
						final double rate = json.getDouble("rate");
						final int rate_total = json.getInt("rate_total");

						// The returned average and count are stored whatever the status, so the
						// local copy follows the server even when it refuses the rating.
						db.updateContentRate(content_id, rate, rate_total);
						
						// Only status 1 closes the screen; any other value leaves the dialog open
						// with the server's message and a close button.
						if (status == 1)
						{
							dc.dismiss();
							finish();
						}
						else
						{
							dc.progress.setVisibility(View.GONE);
							dc.text_message.setText(message);
							dc.button1.setText(R.string.dialog_close);
						}
					}
					catch (JSONException ex)
					{
						dc.progress.setVisibility(View.GONE);
						dc.text_message.setText(ex.getMessage());
						dc.button1.setText(R.string.dialog_close);
					}
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					dc.progress.setVisibility(View.GONE);
					dc.text_message.setText(Function.parseVolleyError(error));
					dc.button1.setText(R.string.dialog_close);
				}
			}
		)
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> param = new HashMap<String, String>();

				// The member id travels as a POST form field, not in the URL.
				param.put("member_id", String.valueOf(prefs.getLoginMemberId()));

				return param;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(requestRate, TAG_RATE);
	}
}
