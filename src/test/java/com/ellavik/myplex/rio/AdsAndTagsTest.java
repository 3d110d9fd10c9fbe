/*
 * Robolectric tests that start the app and check two things. The first is which ad units appear
 * around each screen's list and when interstitial dialogs show. The second is which page names
 * reach both the AT tag and the analytics tracker, in order. Each test resets Host and writes the
 * coach-mark preferences before it runs, and banners() reads the ad unit of each visible
 * PublisherAdView in the shown fragment by reflection.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.at.ATTag;
import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.activity.MainActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.Tracker;

import id.co.ixnoria.library.share.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ads from the master config's ads table and each screen's tags. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndTagsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the package's launcher intent, so Host.start runs the app from its entry screen.
	 * That is why SPLASH_SCREEN is the first page expected.
	 */
	private final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

	@Before
	public void setUp() {
		Host.reset();
		// the coach marks were closed with "do not show again" before
		Function.getSharedPreferences(context).edit().putBoolean("coach_main", true).putBoolean("coach_channel", true).commit();
	}

	@Test
	public void adsShowForTheUnitIdsOfTheAdsTable() throws Exception {
		// Before the first master config there are no unit ids: no interstitial, no banner.
		Activity first = Host.start(launch);
		assertEquals(Arrays.asList(), banners(first));
		assertTrue(Host.choose(first, "News"));
		assertEquals(Arrays.asList(), ShadowDialog.getShownDialogs());

		Host.reset();
		// After the first run, the main screen is built directly. This time an interstitial dialog
		// containing "Ad" and the home banner must each appear within five seconds.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		assertTrue(Host.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1, 5000));
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ad"));
		// Home has one top unit. News has top and bottom, in that order, because banners() walks
		// layout_main from first child to last. Kids has none, so its list is empty.
		assertTrue(Host.waitFor(() -> banners(main).equals(Arrays.asList("/1000/app/home_top")), 5000));
		assertTrue(Host.choose(main, "News"));
		assertTrue(Host.waitFor(() -> banners(main).equals(Arrays.asList("/1000/app/news_top", "/1000/app/news_bottom")), 5000));
		assertTrue(Host.choose(main, "Kids"));
		assertEquals(Arrays.asList(), banners(main));

		// Leaving the main screen shows the closing interstitial.
		Dialog open = ShadowDialog.getLatestDialog();
		// Pausing, stopping and destroying the main screen must add a second shown dialog. It is a
		// different dialog from the first and is still showing after destroy.
		controller.pause().stop().destroy();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog() != open && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void screensSendTheirTags() throws Exception {
		// Both recorders are cleared first, so only pages sent during this test are compared.
		ATTag.clearSentPages();
		Tracker.clearSentScreenNames();
		Activity main = Host.start(launch);
		assertTrue(Host.choose(main, "News"));
		ListView list = (ListView) main.findViewById(R.id.list);
		assertTrue(Host.waitFor(() -> list.getCount() > 1, 15000));
		// Clicking position 1 opens a content screen, which must be a ContentActivity.
		list.performItemClick(null, 1, 1);
		Activity content = Host.follow(main, 5000);
		assertTrue(content instanceof ContentActivity);

		// The expected order is splash, home, news, then the content page. That last name is
		// "CONTENT_NEWS_SCREEN", content id 101 and the title, each followed by #.
		List<String> screens = Arrays.asList("SPLASH_SCREEN", "HOME_SCREEN", "NEWS_SCREEN", "CONTENT_NEWS_SCREEN#101#Parliament passes budget#");
		assertEquals(screens, ATTag.getSentPages());
		assertEquals(screens, Tracker.getSentScreenNames());
	}

	/** The unit ids of the visible banners around the channel list shown, top first. */
	private static List<String> banners(Activity main) {
		List<String> units = new ArrayList<String>();
		// findFragmentById returns the fragment currently in layout_content, so the result follows
		// whichever screen was chosen.
		View content = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
		ViewGroup layout = (ViewGroup) content.findViewById(R.id.layout_main);
		// Only direct children of layout_main that are PublisherAdView and VISIBLE count. A hidden
		// banner is left out, so an empty list means no visible ad.
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof PublisherAdView && layout.getChildAt(i).getVisibility() == View.VISIBLE)
				units.add((String) ReflectionHelpers.getField(layout.getChildAt(i), "ad_unit_id"));
		return units;
	}
}
