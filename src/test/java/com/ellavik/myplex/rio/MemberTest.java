/*
 * Checks the features that need a logged-in member (comments, rates and favorites) by driving the
 * app with Host and Shared. Each test reaches a screen with Shared.main or Host.launch, finds a
 * row by its title, and shows first that the action without login gives a "Please log in first."
 * toast and starts nothing. It then logs a member in with Shared.login and repeats the action,
 * while Shared.post sets up or reads data at the backend directly, such as comments, rates and
 * favorites. Paging is checked at five items a page, with the footer text telling whether more can
 * come.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellavik.myplex.rio.activity.CommentActivity;
import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.activity.RateActivity;
import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ItemView;
import com.ellavik.myplex.rio.util.DB;

import id.co.ixnoria.library.Auth;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, rates and favorites, which need a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@Before
	public void setUp() {
		// Clears the app's singletons so no state from a previous test leaks in.
		Host.reset();
	}

	@Test
	public void commentCountOpensCommentsAndASentCommentComesFirst() throws Exception {
		Activity main = Shared.main();
		ListView home = Shared.list(main);
		// The comment button in the row with this title opens the comment screen.
		Shared.row(home, Shared.position(home, "Derby highlights")).findViewById(R.id.comment).performClick();
		Activity comments = Host.follow(main, 2000);
		assertTrue(comments instanceof CommentActivity);
		ListView list = Shared.list(comments);
		// Before any comment the list shows only the empty footer text.
		assertTrue(Host.waitFor(() -> Shared.footer(list).equals("No videos here yet. Tap to try again."), 10000));

		EditText field = (EditText) comments.findViewById(R.id.edit_comment);
		// Sent before login: only a toast results.
		send(field, "Great derby");
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		Shared.login(comments, "commenter@example.com");
		// An empty text is refused with an error on the field and no request.
		send(field, "");
		assertEquals("Write a comment before sending.", String.valueOf(field.getError()));
		send(field, "Great derby");
		assertTrue(Host.waitFor(() -> comments(list).equals(Collections.singletonList("Great derby")), 10000));
		send(field, "What a goal");
		// The newest comment comes first.
		assertTrue(Host.waitFor(() -> comments(list).equals(Arrays.asList("What a goal", "Great derby")), 10000));
		// Each comment's title row names its member.
		assertEquals("Member commenter@example.com", Shared.titles(list).get(0));
	}

	@Test
	public void commentsPageByFive() throws Exception {
		String member_id = String.valueOf(Shared.register("talker@example.com"));
		for (int i = 1; i <= 6; i++)
			Shared.post("/rest/comment/content_id/202", "member_id", member_id, "comment", "Comment " + i);
		Activity content = Host.launch(new Intent(Shared.main(), ContentActivity.class).putExtra("extra_content_id", "202"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(content)).size() > 0, 10000));
		View header = Shared.row(Shared.list(content), 0);
		// The content's header row counts all six comments.
		assertEquals("6", ((TextView) header.findViewById(R.id.comment)).getText().toString());
		header.findViewById(R.id.comment).performClick();
		ListView list = Shared.list(Host.follow(content, 2000));
		assertTrue(Host.waitFor(() -> comments(list).size() == 5, 10000));
		// The first page holds the five newest comments, newest first.
		assertEquals(Arrays.asList("Comment 6", "Comment 5", "Comment 4", "Comment 3", "Comment 2"), comments(list));
		// The next page is parsed in the background; the list's rows change only on the main thread.
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTasks now queue on this executor and run only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Clicking the last row, the footer, asks for the next page.
		list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
		assertTrue(Host.waitFor(background::hasQueuedTasks, 10000));
		background.runAll();
		// After the background work the list still agrees with its adapter, so no rows were
		// changed off the main thread.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Restores the usual executor so the page's rows can reach the list.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(Host.waitFor(() -> comments(list).size() == 6, 10000));
		assertEquals("Comment 1", comments(list).get(5));
		// A further page request finds nothing new, and the footer says so.
		Shared.more(list);
		assertEquals(6, comments(list).size());
		assertEquals("That is all for now.", Shared.footer(list));
	}

	@Test
	public void rateNeedsLoginAndKeepsTheStandInsAverage() throws Exception {
		Activity main = Shared.main();
		ListView home = Shared.list(main);
		int row = Shared.position(home, "Parliament passes budget");
		Shared.row(home, row).findViewById(R.id.rate).performClick();
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		// Without login, no rate screen starts.
		assertNull(shadowOf(main).getNextStartedActivity());

		// A second member rates the content 2.0 at the backend beforehand.
		Shared.post("/rest/rate/content_id/101/rate/2.0", "member_id", String.valueOf(Shared.register("critic@example.com")));
		Shared.login(main, "fan@example.com");
		Shared.row(home, row).findViewById(R.id.rate).performClick();
		Activity rate = Host.follow(main, 2000);
		assertTrue(rate instanceof RateActivity);
		((RatingBar) rate.findViewById(R.id.rate)).setRating(4);
		// Every request from here on is recorded and sent over the network, since no answer is
		// given.
		List<String> urls = Host.network(Collections.emptyMap());
		rate.findViewById(R.id.button).performClick();
		assertTrue(Host.waitFor(rate::isFinishing, 10000));
		// The rating goes into the URL with one decimal: 4 becomes 4.0.
		assertTrue(urls.contains("https://api.media-host.example/rest/rate/content_id/101/rate/4.0"));
		Content stored = DB.getInstance(main).getContent("101");
		// Worked example: the earlier 2.0 and this 4.0 give an average of 3.0 over a total of 2.
		assertEquals(3.0, stored.getRate(), 0.001);
		assertEquals(2, stored.getRateTotal());
		// A new main screen reads the stored row and shows the total of 2.
		ListView cached = Shared.list(Shared.main());
		assertEquals("2", ((TextView) Shared.row(cached, row).findViewById(R.id.rate_total)).getText().toString());
	}

	@Test
	public void heartNeedsLoginAndMyFavoriteListsTheFavorites() throws Exception {
		Activity main = Shared.main();
		ToggleButton heart = heart(Shared.list(main), "Parliament passes budget");
		heart.performClick();
		// Without login the tap is undone: the heart stays unchecked.
		assertFalse(heart.isChecked());
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

		String member_id = String.valueOf(Shared.login(main, "lover@example.com"));
		heart.performClick();
		// A dialog shows while the favorite request runs; it closes when the answer comes.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(heart.isChecked());
		heart(Shared.list(main), "Night chase").performClick();
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// The backend lists the favorites in the order they were set.
		assertEquals(Arrays.asList("Parliament passes budget", "Night chase"), favorites(member_id));

		Activity again = Shared.main();
		assertTrue(Host.choose(again, "My Favorite"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(again)).equals(Arrays.asList("Parliament passes budget", "Night chase")), 10000));
		ToggleButton unset = heart(Shared.list(again), "Night chase");
		// On the My Favorite list each heart starts checked.
		assertTrue(unset.isChecked());
		unset.performClick();
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals(Collections.singletonList("Parliament passes budget"), favorites(member_id));
		// with no favorite left, pulling the list down shows the empty list's text
		heart(Shared.list(again), "Parliament passes budget").performClick();
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(again.findViewById(R.id.swipe_refresh), "mListener")).onRefresh();
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(again)).isEmpty(), 10000));
		assertEquals("No videos here yet. Tap to try again.", Shared.footer(Shared.list(again)));
	}

	@Test
	public void myFavoritePagesPastFiveAndARefusedHeartSpringsBack() throws Exception {
		Activity main = Shared.main();
		String member_id = String.valueOf(Shared.login(main, "collector@example.com"));
		for (String id : new String[] {"101", "201", "301", "102", "401", "103"})
			Shared.post("/rest/favorite/content_id/" + id + "/is_favorite/true", "member_id", member_id);
		Activity again = Shared.main();
		assertTrue(Host.choose(again, "My Favorite"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(again)).size() == 5, 10000));
		// Asking for more brings the sixth.
		Shared.more(Shared.list(again));
		assertEquals("Markets close higher", Shared.titles(Shared.list(again)).get(5));
		// A further request adds nothing, and the footer says so.
		Shared.more(Shared.list(again));
		assertEquals(6, Shared.titles(Shared.list(again)).size());
		assertEquals("That is all for now.", Shared.footer(Shared.list(again)));

		// a member the server does not know is refused: the message shows and the heart springs back
		Auth.getInstance(again).setLogin(1, 0, 999999, 0, "ghost@example.com", "ghost", "Ghost", "", "", "", "", "", "");
		ToggleButton heart = heart(Shared.list(main), "Derby highlights");
		heart.performClick();
		// The heart goes back to unchecked after the refusal.
		assertTrue(Host.waitFor(() -> !heart.isChecked(), 10000));
		assertEquals("Please login to add favorites", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
	}

	private static void send(EditText field, String text) {
		field.setText(text);
		// Calls the field's editor action as the keyboard's send key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private static List<String> comments(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) == ItemView.VIEW_TYPE_COMMENT_1)
				texts.add(((TextView) Shared.row(list, i).findViewById(R.id.description)).getText().toString());
		return texts;
	}

	private static ToggleButton heart(ListView list, String title) {
		return (ToggleButton) Shared.row(list, Shared.position(list, title)).findViewById(R.id.favorite);
	}

	/** The titles of the member's favorites at the backend stand-in. */
	private static List<String> favorites(String member_id) throws Exception {
		// The answer's data array holds one object per favorite, each with a title.
		JSONArray rows = Shared.post("/rest/favoritelist", "member_id", member_id).getJSONArray("data");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			titles.add(rows.getJSONObject(i).getString("title"));
		return titles;
	}
}
