/*
 * Robolectric tests of the main screen's lists. They cover the home rows and footer across pages,
 * the notes each row derives from its dates, and switching to a channel and then a category
 * through the title popup. They also cover scroll paging and pull-to-refresh, the one-hour cache
 * kept in the session table, the card size kept across launches, a page request dropped on
 * leaving, and relative publish and comment times. The helpers note() and comments() find a row by
 * its title through Shared.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.adapter.VIVAAdapter;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.util.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home, channel and channel + category lists, their pages, refresh, one-hour cache and card sizes. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void homeChannelAndCategoryListTheStandInsRowsPageByPage() throws Exception {
		Activity main = Shared.main();
		ListView home = Shared.list(main);
		// The first page of home holds five rows.
		assertEquals(Arrays.asList("Parliament passes budget", "Derby highlights", "Night chase", "Election debate live",
				"Counting with friends"), Shared.titles(home));
		// premium rows carry the lock, free rows none
		assertEquals(View.VISIBLE, Shared.row(home, Shared.position(home, "Night chase")).findViewById(R.id.status).getVisibility());
		assertEquals(View.GONE, Shared.row(home, Shared.position(home, "Derby highlights")).findViewById(R.id.status).getVisibility());

		// Pages 2 to 6 are loaded at most, and the loop stops as soon as the footer stops offering
		// more. The cap keeps the loop finite if the footer never changes. Twenty rows at the end
		// means four pages of five.
		for (int page = 2; page <= 6 && Shared.footer(home).equals("Tap to load more"); page++)
			Shared.more(home);
		assertEquals(20, Shared.titles(home).size());
		assertEquals("That is all for now.", Shared.footer(home));
		// the note comes from the start, end and expiry dates
		assertEquals("Watch on Friday, 1 March 2030 19:00", note(home, "Election debate live"));
		assertEquals("Watch on Saturday, 17 August 2030 20:00", note(home, "Premiere night"));
		assertEquals("Ongoing", note(home, "Morning news live"));
		assertEquals("Over", note(home, "Mountain rescue"));
		assertEquals("Watch until Sunday, 30 June 2030", note(home, "Night chase"));
		assertNull(note(home, "Derby highlights"));

		// Choosing News replaces the list with that channel's five rows. The title becomes the
		// channel name and the sub title becomes "All".
		assertTrue(Host.choose(main, "News"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(main)).equals(Arrays.asList("Parliament passes budget",
				"Election debate live", "Markets close higher", "Budget and the rupiah", "New phones of the season")), 10000));
		assertEquals("News", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals("All", ((TextView) main.findViewById(R.id.sub_title)).getText().toString());

		// Tapping the double title opens a popup listing "All" and then the categories. Child 2 is
		// Economy, which narrows the list to two rows and sets the sub title.
		main.findViewById(R.id.double_title).performClick();
		ViewGroup categories = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(Arrays.asList("All", "Politics", "Economy", "Technology"), Host.texts(categories));
		categories.getChildAt(2).performClick();
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(main)).equals(Arrays.asList("Markets close higher",
				"Budget and the rupiah")), 10000));
		assertEquals("Economy", ((TextView) main.findViewById(R.id.sub_title)).getText().toString());
	}

	@Test
	public void scrollRefreshHourCacheAndCardSize() throws Exception {
		Activity main = Shared.main();
		ListView home = Shared.list(main);

		// scrolling to the end asks for the next page, pulling down reloads page one
		home.setSelection(home.getAdapter().getCount() - 1);
		assertTrue(Host.waitFor(() -> Shared.titles(home).size() == 10, 10000));
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh), "mListener");
		pull.onRefresh();
		assertTrue(Host.waitFor(() -> Shared.titles(home).size() == 5, 10000));

		// a list younger than an hour comes from the cache: a new comment shows only once the hour is over
		String before = comments(home, "Parliament passes budget");
		// A newly registered member posts a comment on content 101. A fresh main screen within the
		// hour still shows the old count and the "Tap to load more" footer.
		Shared.post("/rest/comment/content_id/101", "member_id", String.valueOf(Shared.register("cache@example.com")), "comment", "Hi");
		ListView cached = Shared.list(Shared.main());
		assertEquals("Tap to load more", Shared.footer(cached));
		assertEquals(before, comments(cached, "Parliament passes budget"));
		// Setting every session ts to 3,601,000 ms before now makes the cache one second older
		// than an hour. The next main screen then fetches again, and the count goes from before to
		// before + 1 (for example 3 to 4).
		DB.getInstance(main).getWritableDatabase().execSQL("UPDATE session SET ts = ?",
				new Object[] {String.valueOf(System.currentTimeMillis() - 3601000)});
		ListView aged = Shared.list(Shared.main());
		String after = String.valueOf(Integer.parseInt(before) + 1);
		assertTrue(Host.waitFor(() -> comments(aged, "Parliament passes budget").equals(after), 10000));

		// the small card button switches the rows to small cards, and the choice is kept
		main.findViewById(R.id.small_card).performClick();
		assertTrue(Host.waitFor(() -> home.getAdapter().getItemViewType(1) == ItemView.VIEW_TYPE_CONTENT_3, 2000));
		assertEquals(View.VISIBLE, main.findViewById(R.id.big_card).getVisibility());
		Activity again = Host.launch(new Intent(main, MainActivity.class));
		assertTrue(Host.waitFor(() -> Shared.list(again).getAdapter().getItemViewType(1) == ItemView.VIEW_TYPE_CONTENT_3, 5000));
		assertEquals(View.GONE, again.findViewById(R.id.small_card).getVisibility());
	}

	@Test
	public void aPageCancelledByLeavingIsAskedForAgainOnReturn() throws Exception {
		Shared.main();
		// A second MainActivity is built through its controller so its lifecycle can be driven
		// step by step.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ListView home = Shared.list(controller.get());
		assertTrue(Host.waitFor(() -> Shared.titles(home).size() == 5, 10000));
		// Clicking the last position, the footer, starts the next page, and the footer reads
		// "Loading…". Pausing and stopping must hide the progress view. After restart and resume
		// the footer offers "Tap to load more" again, and tapping it yields at least 10 titles.
		home.performItemClick(null, home.getCount() - 1, home.getCount() - 1);
		assertEquals("Loading…", Shared.footer(home));
		controller.pause().stop();
		assertEquals(View.GONE, controller.get().findViewById(R.id.progress).getVisibility());
		controller.restart().resume();
		assertEquals("Tap to load more", Shared.footer(home));
		Shared.more(home);
		assertTrue(Shared.titles(home).size() >= 10);
	}

	@Test
	public void publishAndCommentTimesReadTheTwentyFourHourClock() throws Exception {
		Activity main = Shared.main();
		// half past noon, within the day before now
		Calendar noon = Calendar.getInstance();
		noon.setTimeInMillis(ShadowSystem.currentTimeMillis());
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		noon.set(Calendar.SECOND, 0);
		noon.set(Calendar.MILLISECOND, 0);
		if (noon.getTimeInMillis() > ShadowSystem.currentTimeMillis())
			noon.add(Calendar.DAY_OF_MONTH, -1);
		// HH is the 0 to 23 hour, so the stored text names the same instant as noon only if it is
		// read back on the 24-hour clock.
		String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(noon.getTime());
		// none fills the start, end and expiry slots, so the content rows carry only a publish
		// time.
		String none = "0000-00-00 00:00:00";
		ArrayList<ItemView> rows = new ArrayList<ItemView>();
		// There is one row for each content view type from CONTENT_1 to CONTENT_3, plus one
		// comment row. The check loop reads publish_date on the first three (i < 3) and date on
		// the comment row, all against DateUtils' relative text for noon.
		for (int type = ItemView.VIEW_TYPE_CONTENT_1; type <= ItemView.VIEW_TYPE_CONTENT_3; type++)
			rows.add(new ItemView(type, true, "101", "Row", "", "", "free", "V", at, none, none, none, "", 0, 0, 0, false));
		rows.add(new ItemView(ItemView.VIEW_TYPE_COMMENT_1, true, "1", "Member", "Hi", "", at, "", "", "", "", "", "", 0, 0, 0, false));
		VIVAAdapter adapter = new VIVAAdapter(main);
		adapter.setData(rows);
		String expected = DateUtils.getRelativeTimeSpanString(noon.getTimeInMillis()).toString();
		for (int i = 0; i < rows.size(); i++) {
			View row = adapter.getView(i, null, Shared.list(main));
			assertEquals(expected, ((TextView) row.findViewById(i < 3 ? R.id.publish_date : R.id.date)).getText().toString());
		}
	}

	private static String note(ListView list, String title) {
		TextView note = (TextView) Shared.row(list, Shared.position(list, title)).findViewById(R.id.note);
		// A note that is not VISIBLE gives null, so a hidden note is told apart from one with
		// empty text.
		return note.getVisibility() == View.VISIBLE ? note.getText().toString() : null;
	}

	private static String comments(ListView list, String title) {
		// The comment count as shown text. The cache test compares it as a string and parses it to
		// an int to add one.
		return ((TextView) Shared.row(list, Shared.position(list, title)).findViewById(R.id.comment)).getText().toString();
	}
}
