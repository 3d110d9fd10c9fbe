/*
 * Checks that the toolbar search, a keyword typed on the search screen itself and a tag tapped on
 * a content screen each list the matching titles. search types into the toolbar field and presses
 * the keyboard's search key; from any other screen this starts a SearchActivity, which Host.follow
 * returns, while on a SearchActivity the list is reloaded in place. The tag case reads the
 * clickable spans of a content row's tag text and taps the one over a given tag.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavik.myplex.rio.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The toolbar search, a new keyword on the search screen, and a tag tapped on a content screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void toolbarKeywordNewKeywordAndTagListTheMatches() throws Exception {
		Activity search = search(Shared.main(), "derby");
		assertTrue(search instanceof SearchActivity);
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(search)).equals(Collections.singletonList("Derby highlights")), 10000));
		// The single title of the search screen shows the keyword that was searched.
		assertEquals("derby", ((TextView) search.findViewById(R.id.single_title)).getText().toString());

		// Searching again from the search screen reuses it, so the same list is polled for the new
		// matches.
		search(search, "football");
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(search)).equals(Arrays.asList("Derby highlights", "League final live",
				"Transfer news")), 10000));

		ListView found = Shared.list(search);
		found.performItemClick(null, Shared.position(found, "Transfer news"), 0);
		Activity content = Host.follow(search, 2000);
		ListView list = Shared.list(content);
		// The content screen fills its list later; waiting for more than three rows gives the tag
		// row time to appear.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 3, 10000));
		TextView tags = null;
		// Rows are scanned from the top until one carries a tag view.
		for (int i = 0; tags == null; i++)
			tags = (TextView) Shared.row(list, i).findViewById(R.id.tag);
		assertEquals("#football #transfer", tags.getText().toString());
		Spanned text = (Spanned) tags.getText();
		// Each tag is its own clickable span, so only the span covering exactly "#transfer" is
		// clicked.
		for (ClickableSpan tag : text.getSpans(0, text.length(), ClickableSpan.class))
			if (text.subSequence(text.getSpanStart(tag), text.getSpanEnd(tag)).toString().equals("#transfer"))
				tag.onClick(tags);
		Activity byTag = Host.follow(content, 2000);
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(byTag)).equals(Collections.singletonList("Transfer news")), 10000));
	}

	@Test
	public void keywordWithoutMatchesShowsTheEmptyText() throws Exception {
		// Starting SearchActivity directly with the keyword extra skips the toolbar.
		Activity search = Host.launch(new Intent(Shared.main(), SearchActivity.class).putExtra("extra_keyword", "no such video"));
		// With no match the footer shows the empty text and no content rows are listed.
		assertTrue(Host.waitFor(() -> Shared.footer(Shared.list(search)).equals("No videos here yet. Tap to try again."), 10000));
		assertEquals(0, Shared.titles(Shared.list(search)).size());
	}

	/** Taps the toolbar's search button, types the keyword and presses the keyboard's search key. */
	private static Activity search(Activity screen, String keyword) throws Exception {
		screen.findViewById(R.id.search).performClick();
		EditText field = (EditText) screen.findViewById(R.id.keyword);
		field.setText(keyword);
		// The keyboard's search action, not a button, submits the keyword.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return screen instanceof SearchActivity ? screen : Host.follow(screen, 2000);
	}
}
