/*
 * Shows an animated loading screen while startup work runs, then hands over to MainActivity.
 * onCreate initializes the image loader once, keeps any action, category and content id extras,
 * loads the configuration into Configs and starts GCM registration. When registration calls back
 * with a delay, two chained Handler posts each wait that delay. goToMainActivity then forwards the
 * three extras and finishes the splash, about twice the reported delay after the callback.
 */
package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.share.Param;
import com.at.ATParams;
import com.at.ATTag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import id.co.ixnoria.library.GCM;
import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.VIVATracker;

public class SplashActivity extends Activity
{
	public final static String TAG = SplashActivity.class.getSimpleName();
	
	public static final String TAG_BACKEND = "backend";
	
	/**
	 * Empty by default, and forwarded unchanged to MainActivity under the same extra keys they
	 * were read from.
	 */
	private String action = "", category = "", contentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ATTag.init(getApplication(), "YOUR_AT_LOG", "YOUR_AT_SITE_ID", "3").setLogDomain(".ati-host.net");
		
		// The image loader is a process-wide singleton, so it is initialized only when no earlier
		// launch has done so.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(Function.getImageLoaderConfiguration(this));
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			action = extras.containsKey("extra_action") ? extras.getString("extra_action") : "";
			category = extras.containsKey("extra_category") ? extras.getString("extra_category") : "";
			contentId = extras.containsKey("extra_id") ? extras.getString("extra_id") : "";
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);

		// Load the animation
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_progress);

		final ImageView loading = (ImageView)findViewById(R.id.loading);
		loading.setDrawingCacheEnabled(true);
		loading.startAnimation(animation);

		Configs.setConfig(Param.getInstance(this).getConfig());

		final GCM gcm = GCM.getInstance(this);
		// Registration reports back through onGCMFinished with the delay that times the hand-over
		// to MainActivity.
		gcm.doRegistration(new GCM.CallbackInterface()
		{
			public void onGCMFinished(long delay)
			{
				gcmFinished(delay);
			}
		}, 2000);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		String label = "SPLASH_SCREEN";
		Tracker t = VIVATracker.getInstance(SplashActivity.this).getTracker();
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(label);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		ATParams atp = new ATParams();
		atp.setPage(label);
		atp.xt_sendTag();
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Each startActivity from this screen, including the one to MainActivity, asks for a fade
		// transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Back is ignored, so the splash ends only through the timed hand-over.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	private void gcmFinished(long delay)
	{
		// First of two waits of delay ms each; with a delay of 1000, goToMainActivity runs about
		// 2000 ms after the callback.
		new Handler().postDelayed(new Runnable()
		{
	        @Override
	        public void run()
	        {
				pendingProcess(delay);
	        }
		}, delay);		
	}

	private void pendingProcess(long delay)
	{
		new Handler().postDelayed(new Runnable()
		{
	        @Override
	        public void run()
	        {
	    		goToMainActivity();
	        }
		}, delay);		
	}
	
	private void goToMainActivity()
	{
		Intent i = new Intent(this, MainActivity.class);
		
		i.putExtra("extra_action", action);
		i.putExtra("extra_category", category);
		i.putExtra("extra_id", contentId);
		
		startActivity(i);
		// finish removes the splash from the task, so pressing back in MainActivity does not
		// return here.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
}
