package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.activity.SearchActivity;
import com.ellavik.myplex.rio.activity.SplashActivity;

import id.co.ixnoria.library.GCM;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher reaches the main screen, and the device is registered for push once; deep links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void launcherReachesMainAndRegistersDevice() throws Exception {
		List<String> urls = Host.network(Collections.emptyMap());
		Activity splash = Host.follow(Host.launch(launch), 5000);
		assertTrue(splash instanceof SplashActivity);
		Activity main = Host.follow(splash, 15000);
		assertTrue(main instanceof MainActivity);

		Prefs prefs = Prefs.getInstance(context);
		String client_id = prefs.getGCMClientId();
		assertFalse(client_id.isEmpty());
		assertTrue(prefs.isGCMRegBackendServer());
		assertTrue(urls.contains("https://api.streamhost.example/rest/gcmreg"));

		// A second start with the same app version keeps the registration it has (the stand-in
		// would answer a new registration with its own client id, not this one).
		Function.getSharedPreferences(context).edit().putString("gcm_client_id", "kept").commit();
		assertTrue(Host.start(launch) instanceof MainActivity);
		assertEquals("kept", Prefs.getInstance(context).getGCMClientId());

		// Another app version registers again.
		Function.getSharedPreferences(context).edit().putInt("gcm_reg_app_version", 0).commit();
		assertTrue(Host.start(launch) instanceof MainActivity);
		assertEquals(client_id, Prefs.getInstance(context).getGCMClientId());

		// A splash started again in the same process registers through itself, not the finished one.
		Activity again = Host.launch(new Intent(context, SplashActivity.class));
		assertSame(again, ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GCM.class, "instance"), "activity"));
	}

	@Test
	public void deepLinksAndNotificationExtrasOpenTheirScreens() throws Exception {
		Activity main = Host.start(view("myplexrio://open/search/budget"));
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("budget", search.getStringExtra("extra_keyword"));
		// this start caches the server's menus for the channel extras below
		assertTrue(Host.choose(main, "Sport"));

		main = Host.start(view("myplexrio://open/content/101"));
		Intent content = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
		assertEquals("101", content.getStringExtra("extra_content_id"));

		main = Host.start(new Intent(launch).putExtra("extra_action", "channel").putExtra("extra_id", "sport"));
		assertEquals("Sport", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals("All", ((TextView) main.findViewById(R.id.sub_title)).getText().toString());
	}

	/** A VIEW intent for the link, resolved through the manifest's intent filters as the system does. */
	private Intent view(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.setClassName(context, context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return view;
	}
}
