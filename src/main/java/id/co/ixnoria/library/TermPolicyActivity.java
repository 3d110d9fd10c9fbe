/*
 * Shows a web page in a WebView with a progress bar that hides when a page finishes loading. The
 * screen closes from its Close button or from the up arrow. The action bar shows a custom view
 * from R.layout.ab_login, and onStart sends the TERM_POLICY_SCREEN page tag.
 */
package id.co.ixnoria.library;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.at.ATParams;
import com.at.ATTag;

import id.co.ixnoria.library.share.Configs;

public class TermPolicyActivity extends ActionBarActivity {

    private Auth auth;
	
	private WebView web_term_policy;
	private ProgressBar progress;
	private Button button_close;
	
	private ActionBar ab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		auth = Auth.getInstance(this);
		
		ATTag.init(getApplication(), 
                Configs.getConfig().get("at_sub_domain"), 
                Configs.getConfig().get("at_site_id"), 
                Configs.getConfig().get("at_sub_site"))
                .setLogDomain(Configs.getConfig().get("at_log_domain"));
		
		/*--- ACTION BAR ---*/
		ab = getSupportActionBar();
		// No toolbar is installed here, so getSupportActionBar returns the theme's action bar. It
		// is configured before setContentView.
		ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.ab_login);
        /*--- END ACTION BAR ---*/
        
		setContentView(R.layout.activity_term_policy);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		web_term_policy = (WebView) findViewById(R.id.web_term_policy);
		button_close = (Button) findViewById(R.id.button_close);
		// The progress bar stays visible until onPageFinished runs for this load.
		web_term_policy.loadUrl("http://streaming.example");
		web_term_policy.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				super.onPageFinished(view, url);
                // onPageFinished may run more than once, for example on a redirect, but hiding a
                // bar that is already hidden has no further effect.
                progress.setVisibility(View.GONE);
            };
		});
		
		button_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close and up both finish with no custom transition.
				finish();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onStart() {
        super.onStart();

        ATParams atp = new ATParams();
        atp.setPage("TERM_POLICY_SCREEN");
        atp.xt_sendTag();
    }
	
}
