package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.activity.SplashActivity;

import id.co.ixnoria.library.share.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the launcher reaches the main screen, and the device is registered for push once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void launcherReachesMainAndRegistersDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Host.follow(Host.launch(launch), 5000);
		assertTrue(splash instanceof SplashActivity);
		Activity main = Host.follow(splash, 15000);
		assertTrue(main instanceof MainActivity);

		Prefs prefs = Prefs.getInstance(context);
		String client_id = prefs.getGCMClientId();
		assertFalse(client_id.isEmpty());
		assertTrue(prefs.isGCMRegBackendServer());

		// A second start with the same app version keeps the registration it has.
		Host.reset();
		Host.follow(Host.follow(Host.launch(launch), 5000), 15000);
		assertEquals(client_id, Prefs.getInstance(context).getGCMClientId());
	}
}
