/*
 * Entry activity that picks an action and an id from the extras or, if present, from the data URI,
 * then forwards them to SplashActivity and closes itself. Missing values stay as empty strings.
 */
package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class InitActivity extends Activity {
	
	public static final String TAG = InitActivity.class.getSimpleName();

	private String	action	= "",
					id		= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			action	= extras.containsKey("extra_action") ? extras.getString("extra_action") : "";
			id		= extras.containsKey("extra_id") ? extras.getString("extra_id") : "";
		}

		/* Check the Uri */
		Uri uri = getIntent().getData();
		if (uri != null) {
			List<String> paths = uri.getPathSegments();
			// A URI with at least two path segments overrides the extras, e.g. path /video/42
			// gives action "video" and id "42"; shorter paths are ignored.
			if (paths.size() >= 2) {
				action	= paths.get(0);
				id		= paths.get(1);
			}
		}

		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("extra_action", action);
		intent.putExtra("extra_id", id);
		startActivity(intent);

		finish();
	}
}
