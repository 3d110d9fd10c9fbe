/*
 * Drives the app's main screen under Robolectric through Host, each test starting with the app's
 * singletons cleared and usually reaching the main screen by following the launcher intent through
 * the splash. The tests check what the master config leaves in the DB and the drawer, how a
 * channel's fragment and title change with a chosen category, the mail chooser from Contact Us,
 * when the coach marks come back, and what logout clears locally and at the server. Preferences
 * and the DB outlive Host.start within one test, which the coach-mark and master-config tests rely
 * on. The helpers menus, content and find read the drawer's items, the current content fragment
 * and a view by its text.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.ellavik.myplex.rio.activity.CoachMarkActivity;
import com.ellavik.myplex.rio.fragment.ChannelFragment;
import com.ellavik.myplex.rio.fragment.ContactUsFragment;
import com.ellavik.myplex.rio.object.ItemMenu;
import com.ellavik.myplex.rio.util.DB;

import id.co.ixnoria.library.Auth;
import id.co.ixnoria.library.share.DialogCustom;
import id.co.ixnoria.library.share.Prefs;
import id.co.ixnoria.library.share.VolleySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: master config and drawer, Contact Us, coach marks, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The launcher intent for the app's own package, which Host.start follows through the splash
	 * to the main screen.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

	@Before
	public void setUp() {
		// Clears the singletons so none keeps the context of the previous test's application.
		Host.reset();
	}

	@Test
	public void masterConfigFillsTablesAndDrawerOpensChannelWithCategories() throws Exception {
		Activity main = Host.start(launch);
		// The drawer has more than three entries only once the master config has added its
		// channels; waitFor runs the looper while the request is under way on the queue's threads.
		assertTrue(Host.waitFor(() -> menus(main).size() > 3, 15000));
		assertEquals(Arrays.asList("Home", "News", "Sport", "Movie", "Kids", "QR Code", "Contact Us"), menus(main));
		// One row is checked from each table the master config fills: channels, categories,
		// channel categories, ad units and QR mappings.
		DB db = DB.getInstance(context);
		assertEquals("News", db.getChannelByName("news").description);
		assertEquals("Economy", db.getCategory(2).description);
		assertEquals(2, db.getAllChannelCategory(2).size());
		assertEquals("/1000/app/main_close", db.getAdsUnit("main_screen", 1, 2));
		assertEquals(3, db.getAllQRMapping().size());

		// Choosing News puts a fragment in layout_content whose arguments carry the channel's
		// name; content idles the looper first so the transaction is committed.
		assertTrue(Host.choose(main, "News"));
		assertEquals("news", content(main).getArguments().getString("bundle_chanel"));
		assertEquals(Arrays.asList("News", "All"), Host.texts(main.findViewById(R.id.double_title)));
		// Tapping the double title opens a popup listing All and then the channel's categories,
		// read here as the application's latest popup.
		main.findViewById(R.id.double_title).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(Arrays.asList("All", "Politics", "Economy", "Technology"), Host.texts(popup.getContentView()));
		// find clicks the first view whose text holds "Economy"; idling then lets the fragment
		// with the category argument and the new second title come in.
		find(popup.getContentView(), "Economy").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("economy", content(main).getArguments().getString("bundle_category"));
		assertEquals(Arrays.asList("News", "Economy"), Host.texts(main.findViewById(R.id.double_title)));
	}

	@Test
	public void masterConfigWithoutAListKeepsThatTable() throws Exception {
		Activity first = Host.start(launch);
		Host.waitFor(() -> menus(first).size() > 3, 15000);
		// The next start's server answers with its menus alone, a header row first.
		Host.reset();
		// The queue answers every request, whatever its URL, with the same body, so the master
		// config comes back with a menus list alone; the assertions below show the other tables
		// keep the rows from the first start.
		RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(
				("{\"menus\":[{\"menu_name\":\"channels\",\"description\":\"Channels\",\"image_url\":\"\",\"image_resource\":\"\",\"menu_type_id\":1,\"menu_action_id\":0},"
				+ "{\"menu_name\":\"kids\",\"description\":\"Kids\",\"image_url\":\"\",\"image_resource\":\"\",\"menu_type_id\":2,\"menu_action_id\":2}]}").getBytes()));
		queue.start();
		// Set after reset, so getInstance first makes a new singleton and this queue replaces the
		// one it built.
		ReflectionHelpers.setField(VolleySingleton.getInstance(context), "request_queue", queue);
		// MainActivity is launched directly, without the init and splash screens.
		Activity main = Host.launch(new Intent(context, com.ellavik.myplex.rio.activity.MainActivity.class));
		// Five entries: the two from the answer between Home and the QR Code and Contact Us
		// entries that the shown answer does not hold.
		assertTrue(Host.waitFor(() -> menus(main).size() == 5, 15000));
		assertEquals(Arrays.asList("Home", "Channels", "Kids", "QR Code", "Contact Us"), menus(main));
		ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
		// The Channels entry sits one past Home, after any header views; its row shows its
		// description alone.
		assertEquals(Arrays.asList("Channels"), Host.texts(drawer.getAdapter().getView(drawer.getHeaderViewsCount() + 1, null, drawer)));
		DB db = DB.getInstance(context);
		assertNotNull(db.getChannelByName("news"));
		assertNotNull(db.getCategory(2));
		assertEquals(3, db.getAllChannelCategory(1).size());
		assertEquals("/1000/app/main_open", db.getAdsUnit("main_screen", 1, 1));
		assertEquals(3, db.getAllQRMapping().size());
		// The test started this queue itself, so it stops its threads here.
		queue.stop();
	}

	@Test
	public void contactUsStartsMailChooser() throws Exception {
		Activity main = Host.start(launch);
		assertTrue(Host.choose(main, "Contact Us"));
		assertTrue(content(main) instanceof ContactUsFragment);
		assertEquals("Contact Us", ((TextView) main.findViewById(R.id.single_title)).getText().toString());
		// Clears what was started before, such as a coach mark, so the next started activity is
		// the one from the send button.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.send_email).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		Uri data = mail.getData();
		assertEquals("mailto", data.getScheme());
		// The mailto URI carries the address and the subject from string resources as its to and
		// subject parts.
		assertTrue(data.toString().contains("to=" + main.getString(R.string.contact_us_email)));
		assertTrue(data.toString().contains("subject=" + main.getString(R.string.contact_us_subject)));
	}

	@Test
	public void coachMarksShowUntilClosedWithDoNotShowAgain() throws Exception {
		Activity main = Host.start(launch);
		// On a first start the main screen starts the main coach mark.
		Activity coach = Host.follow(main, 5000);
		assertTrue(coach instanceof CoachMarkActivity);
		List<Integer> frames = new ArrayList<Integer>();
		// Three steps with "do not show again" ticked at the last; the titles and the frame
		// positions come back.
		assertEquals(Arrays.asList("Menu", "Card Size", "Search"), tapThrough(coach, 3, true, frames));
		// the frame moves from the menu button to the card-size and then the search button
		int width = coach.getResources().getDisplayMetrics().widthPixels;
		int coach_width = coach.getResources().getDimensionPixelOffset(R.dimen.coach_1_2_3_width);
		// Example: with a width of 480 and a coach width of 60 the frames would be at 0, 360 and
		// 420, so the last frame ends at the screen's right edge.
		assertEquals(Arrays.asList(0, width - 2 * coach_width, width - coach_width), frames);

		// The main coach does not come back; the channel coach comes on each channel with
		// categories until it too is closed with "do not show again".
		main = Host.start(launch);
		assertTrue(Host.choose(main, "News"));
		coach = Host.follow(main, 5000);
		assertEquals(2, coach.getIntent().getIntExtra("extra_coach", 0));
		// Closed without ticking the box, so the channel coach comes again on the next channel.
		assertEquals(Arrays.asList("Categories"), tapThrough(coach, 1, false, new ArrayList<Integer>()));
		assertTrue(Host.choose(main, "Sport"));
		coach = Host.follow(main, 5000);
		// An extra_coach of 2 is what the channel coach carried on News as well.
		assertEquals(2, coach.getIntent().getIntExtra("extra_coach", 0));
		tapThrough(coach, 1, true, new ArrayList<Integer>());
		assertTrue(Host.choose(main, "Movie"));
		// After the tick no activity starts; a shorter bound suffices since nothing is expected.
		assertNull(Host.follow(main, 2500));
		// A new start checks that the choice outlives it, as it would a new process.
		main = Host.start(launch);
		assertTrue(Host.choose(main, "News"));
		assertNull(Host.follow(main, 2500));
	}

	@Test
	public void logoutClearsLoginAndTablesAndTellsServer() throws Exception {
		Activity main = loggedIn();
		// Logged in, the drawer also has My Favorite and Logout.
		assertEquals(Arrays.asList("Home", "News", "Sport", "Movie", "Kids", "My Favorite", "QR Code", "Contact Us", "Logout"), menus(main));
		DB db = DB.getInstance(context);
		// the home list has come and been stored
		assertTrue(Host.waitFor(() -> ((ListView) main.findViewById(R.id.list)).getCount() > 1, 15000));
		// Content 101 and the home item views are stored, so the clearing below can be seen.
		assertTrue(db.getContent("101") != null && !db.getAllItemView("home_").isEmpty());
		// the member is signed in on this device at the server too
		String client_id = Prefs.getInstance(context).getGCMClientId();
		// The member is logged in on the main screen; its id goes to the later logout check at the
		// server.
		String member_id = String.valueOf(Shared.login(main, "leaver@example.com"));
		Shared.post("/rest/vivalogin", "email", "leaver@example.com", "password", "secret1", "client_id", client_id);

		assertTrue(Host.choose(main, "Logout"));
		// Logout shows the library's DialogCustom while the request to the server is under way.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogCustom);
		// The login, the home item views and the stored content are cleared at once, but the
		// channel table is kept.
		assertEquals(0, Prefs.getInstance(context).getLoginMemberId());
		assertTrue(db.getAllItemView("home_").isEmpty());
		assertNull(db.getContent("101"));
		assertNotNull(db.getChannelByName("news"));
		assertTrue(Host.waitFor(() -> !dialog.isShowing(), 15000));
		// A second logout for the same client and member is answered with "Already logged out",
		// which shows the app's logout reached the server.
		assertEquals("Already logged out", Shared.post("/vlogout", "client_id", client_id, "member_id", member_id).getString("message"));
		// Row 0 of the drawer, the header, now asks the user to log in.
		assertEquals(Arrays.asList("Your Not Login", "( Tap to Login )"), Host.texts(((ListView) main.findViewById(R.id.list_drawer)).getChildAt(0)));
		assertEquals(Arrays.asList("Home", "News", "Sport", "Movie", "Kids", "QR Code", "Contact Us"), menus(main));
	}

	@Test
	public void logoutRefusedByServerShowsItsMessage() throws Exception {
		Activity main = loggedIn();
		// a device the server does not know
		Prefs.getInstance(context).setGCMClientId("0");
		// Stored so the logout request carries the client id "0".
		Prefs.getInstance(context).storeSharedPreferencesGCM(context);
		assertTrue(Host.choose(main, "Logout"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the server's refusal text when it comes.
		assertTrue(Host.waitFor(() -> Host.texts(dialog.getWindow().getDecorView()).contains("Unknown client"), 15000));
		// After a refusal the dialog stays open until the close button is tapped.
		assertTrue(dialog.isShowing());
		TextView close = dialog.findViewById(R.id.button1);
		assertEquals(main.getString(R.string.dialog_close), close.getText().toString());
		close.performClick();
		assertFalse(dialog.isShowing());
		// The local logout has gone ahead in spite of the refusal: Logout is gone from the drawer.
		assertFalse(menus(main).contains("Logout"));
	}

	/** Starts the app and logs in at the splash, the way the library's login stores a profile. */
	private Activity loggedIn() throws Exception {
		// Init starts the splash, which the test launches but does not yet follow to the main
		// screen.
		Activity splash = Host.follow(Host.launch(launch), 5000);
		// Storing the login before the splash moves on makes the main screen build a logged-in
		// drawer.
		Auth.getInstance(splash).setLogin(Prefs.LOGIN_TYPE_VIVA, 0, 7, 0, "ana@mail.example", "ana", "Ana", "", "", "", "", "", "");
		Activity main = Host.follow(splash, 15000);
		assertTrue(Host.waitFor(() -> menus(main).contains("News"), 15000));
		// The drawer's header row shows the member's name and email.
		assertEquals(Arrays.asList("Ana", "ana@mail.example"), Host.texts(((ListView) main.findViewById(R.id.list_drawer)).getChildAt(0)));
		return main;
	}

	/**
	 * Taps through a coach mark's steps, ticking "do not show again" before the last; the titles shown.
	 * The frame's left edge in each step, once laid out, goes to frames.
	 */
	private List<String> tapThrough(Activity coach, int steps, boolean hide, List<Integer> frames) {
		List<String> titles = new ArrayList<String>();
		// Reused by getLocationInWindow, which writes x at index 0 and y at index 1.
		int[] at = new int[2];
		for (int i = 1; i <= steps; i++) {
			assertFalse(coach.isFinishing());
			// Idling lets the previous tap's changes run and lays the step out before its frame is
			// read.
			ShadowLooper.idleMainLooper();
			coach.findViewById(R.id.image).getLocationInWindow(at);
			frames.add(at[0]);
			titles.add(((TextView) coach.findViewById(R.id.text_title)).getText().toString());
			// The box is set only at the last step; with hide false it is left unticked.
			if (i == steps)
				((CheckBox) coach.findViewById(R.id.check_hide)).setChecked(hide);
			// Tapping the layout moves to the next step; after the last one the activity is
			// finishing.
			coach.findViewById(R.id.layout).performClick();
		}
		assertTrue(coach.isFinishing());
		return titles;
	}

	private static List<String> menus(Activity main) {
		List<String> menus = new ArrayList<String>();
		ListView drawer = (ListView) main.findViewById(R.id.list_drawer);
		// Header views come first and getCount includes them, so the loop starts after them; each
		// item after them is an ItemMenu.
		for (int i = drawer.getHeaderViewsCount(); i < drawer.getCount(); i++)
			menus.add(((ItemMenu) drawer.getItemAtPosition(i)).description);
		return menus;
	}

	private static Fragment content(Activity main) {
		// Idling commits pending fragment transactions before the lookup.
		ShadowLooper.idleMainLooper();
		return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	private static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Fails with an index error when no view holds the text.
		return found.get(0);
	}
}
