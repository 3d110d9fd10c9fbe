package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavik.myplex.rio.R;

/**
 * Shows the page named by the "extra_url" extra in a WebView; back closes the screen.
 */
public class InAppsBrowserActivity extends Activity {

	public static final String TAG = InAppsBrowserActivity.class.getSimpleName();

	public static final String EXTRA_URL = "extra_url";

	private WebView web_browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_in_apps_browser);

		web_browser = (WebView) findViewById(R.id.web_browser);
		// With a WebViewClient set, links open inside this WebView instead of going to a browser.
		web_browser.setWebViewClient(new WebViewClient());
		web_browser.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
