/*
 * Opens TermPolicyActivity twice. The first time checks the support action bar's custom view and
 * up flag, the URL its WebView loads and the page served there, and that the finished load hides
 * the progress view before close finishes the activity. The second time checks that the home item
 * also finishes it.
 */
package id.co.ixnoria.library;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.ellavik.myplex.rio.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms page under an action bar with its custom view; close and up close it. */
@RunWith(RobolectricTestRunner.class)
public class TermPolicyTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	private ActionBarActivity open() throws Exception {
		return (ActionBarActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), TermPolicyActivity.class));
	}

	@Test
	public void termsPageClosesByButtonAndUp() throws Exception {
		ActionBarActivity terms = open();
		ActionBar ab = terms.getSupportActionBar();
		assertNotNull(ab.getCustomView());
		// Both flags are bits of one mask, so each is tested with AND.
		assertTrue((ab.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
		assertTrue((ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		WebView web = (WebView) terms.findViewById(R.id.web_term_policy);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://streaming.example", url);
		// What the WebView would show: the stand-in's terms page.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Terms and Policy"));
		// Robolectric's WebView fetches nothing and calls no client callbacks, so the end of the
		// load is signalled by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, terms.findViewById(R.id.progress).getVisibility());
		terms.findViewById(R.id.button_close).performClick();
		assertTrue(terms.isFinishing());

		terms = open();
		// android.R.id.home is the id the up arrow reports when tapped.
		terms.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(terms.isFinishing());
	}
}
