/*
 * Shows an OAuth authorization page in a WebView and watches each page start for the configured
 * redirect URL. On a match it takes the query parameter named by the path_response_type config
 * value, stores it through Auth.setPathCode, sets the result to OK or CANCELED and finishes. A
 * progress bar is shown while pages load and hidden when they finish. It also requests the
 * orientation extra and sends its page to the ATTag tracker.
 */
package id.co.ixnoria.library;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.at.ATParams;
import com.at.ATTag;

import id.co.ixnoria.library.share.Configs;

public class PathActivity extends ActionBarActivity {
	public static final String TAG = PathActivity.class.getSimpleName();
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private Auth auth;
	private Toolbar toolbar;
	private WebView web_path;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orientation = extras.getInt(EXTRA_ORIENTATION, orientation);
		}

		auth = Auth.getInstance(this);
		ATTag atTag = ATTag.init(getApplication(), Configs.getConfig()
				.get("at_sub_domain"),
				Configs.getConfig().get("at_site_id"),
				Configs.getConfig().get("at_sub_site"));
		atTag.setLogDomain(Configs.getConfig().get("at_log_domain"));
		setRequestedOrientation(orientation);
		setContentView(R.layout.activity_path);
		toolbar = (Toolbar) findViewById(R.id.actionBar);
		progress = (ProgressBar) findViewById(R.id.progress);
		web_path = (WebView) findViewById(R.id.web_path);
		toolbar.setLogo(R.drawable.ic_logo_path);
		toolbar.setTitle("");
		toolbar.setBackgroundResource(R.color.ab_bg_path);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		// Values are concatenated without encoding. With response_type r and client_id c the page
		// loaded is the authenticate URL followed by ?response_type=r&client_id=c.
		web_path.loadUrl(Auth.PATH_AUTHENTICATE_URL + "?response_type="
				+ Configs.getConfig().get("path_response_type")
				+ "&client_id="
				+ Configs.getConfig().get("path_client_id"));
		web_path.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url != null) {
					String redirect_url = Configs.getConfig().get(
							"path_redirect_url");
					String response_type = Configs.getConfig().get(
							"path_response_type");
					if (url.startsWith(redirect_url)) {
						String code = Uri.parse(url).getQueryParameter(response_type);
						auth.setPathCode(code != null ? code : "");
						setResult(code != null ? RESULT_OK : RESULT_CANCELED);
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}
				// This also runs for the matched redirect after finish was called.
				progress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaving by back sets no result, so the caller receives the default RESULT_CANCELED.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ATParams atParams = new ATParams();
		atParams.setPage("PATH_LOGIN_SCREEN");
		atParams.xt_sendTag();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes through onBackPressed to reuse its slide animation.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
