/*
 * Robolectric tests of the content screen. The first opens it from a home row and checks its
 * detail, tags and paged related rows. The second covers the player's play, pause, seek, full
 * screen and quality switch. The third covers premium content, a control combination with no
 * source, a failed request with its refresh button, an unknown id, and a control with no items.
 * Helpers open a content, tap the related status row, pick an item from a control's popup, gather
 * list texts, and read the activity's mediaPlayer and its source by reflection.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.object.ItemView;

import id.co.ixnoria.library.share.VolleySingleton;

import io.vov.vitamio.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A content's detail with its related pages, and playing it through the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void rowOpensDetailTagsAndRelatedPages() throws Exception {
		// Six titles are expected: the opened content first, then five related rows.
		Activity content = open("Parliament passes budget");
		ListView list = Shared.list(content);
		assertTrue(Host.waitFor(() -> Shared.titles(list).size() == 6, 10000));
		assertNotNull(((ImageView) content.findViewById(R.id.image)).getDrawable());
		assertEquals(Arrays.asList("Parliament passes budget", "Election debate live", "Markets close higher",
				"Budget and the rupiah", "New phones of the season", "Startups at the expo"), Shared.titles(list));
		assertTrue(texts(list).containsAll(Arrays.asList("The yearly budget passed after a long session.",
				"#budget #parliament", "Related Videos")));
		// An index of -1 means the lock message is absent for this free content.
		assertEquals(-1, texts(list).indexOf("Locked: this content is not unlocked for your account."));

		// The next page is parsed in the background; the list's rows change only on the main thread.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		related(list);
		assertTrue(Host.waitFor(background::hasQueuedTasks, 10000));
		background.runAll();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// With the default executor restored, the page loads normally and adds Morning news live,
		// which brings 6 titles to 7.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(Host.waitFor(() -> Shared.titles(list).contains("Morning news live"), 10000));
		assertEquals(7, Shared.titles(list).size());
		// A second tap on the status row ends with neither the loading text nor the load-more
		// text, and still 7 titles: no further related page exists.
		related(list);
		assertTrue(Host.waitFor(() -> !texts(list).contains("Loading related videos…"), 10000));
		assertFalse(texts(list).contains("Tap to load more related videos"));
		assertEquals(7, Shared.titles(list).size());
	}

	@Test
	public void playPauseSeekFullscreenAndAnotherQuality() throws Exception {
		Activity content = open("Parliament passes budget");
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(content)).size() > 1, 10000));
		content.findViewById(R.id.button_play).performClick();
		// The player exists only after play. The control row then shows one button per control,
		// labelled with its selected item, and the source is the file for that pair.
		assertTrue(Host.waitFor(() -> player(content) != null && player(content).isPlaying(), 10000));
		assertEquals(Arrays.asList("720p HD", "Bahasa Indonesia"), Host.texts(content.findViewById(R.id.control_custom)));
		assertEquals("http://api.streamhost.example/media/101/720p/id.mp4", source(content));

		// control_play toggles playback: the first tap pauses and the second resumes.
		content.findViewById(R.id.control_play).performClick();
		assertFalse(player(content).isPlaying());
		content.findViewById(R.id.control_play).performClick();
		assertTrue(player(content).isPlaying());

		SeekBar seek = (SeekBar) content.findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		// The seek is driven as a drag: start tracking, set the progress, stop tracking. Progress
		// 120 must put the position at 120000 ms or later, so the bar counts seconds.
		drag.onStartTrackingTouch(seek);
		seek.setProgress(120);
		drag.onStopTrackingTouch(seek);
		assertTrue(Host.waitFor(() -> player(content).getCurrentPosition() >= 120000, 2000));

		// Resize requests landscape and hides the list. Back in full screen returns to portrait
		// and shows the list again without finishing the screen.
		content.findViewById(R.id.control_resize).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, content.getRequestedOrientation());
		assertEquals(View.GONE, Shared.list(content).getVisibility());
		content.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, content.getRequestedOrientation());
		assertEquals(View.VISIBLE, Shared.list(content).getVisibility());
		assertFalse(content.isFinishing());

		// Choosing 360p in control 0 switches to the 360p file of the same content and language,
		// and playback continues. The first control label becomes 360p.
		choose(content, 0, "360p");
		assertTrue(Host.waitFor(() -> "http://api.streamhost.example/media/101/360p/id.mp4".equals(source(content))
				&& player(content).isPlaying(), 5000));
		assertEquals("360p", Host.texts(content.findViewById(R.id.control_custom)).get(0));
	}

	@Test
	public void premiumMissingSourceOfflineAndUnknownContent() throws Exception {
		Activity main = Shared.main();
		// premium content shows its lock and never asks for sources
		Activity premium = Host.launch(new Intent(main, ContentActivity.class).putExtra("extra_content_id", "104"));
		assertTrue(Host.waitFor(() -> texts(Shared.list(premium)).contains("Locked: this content is not unlocked for your account."), 10000));
		premium.findViewById(R.id.button_play).performClick();
		Host.waitFor(() -> false, 1500);
		assertEquals("Premium Content not Unlock", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewGroup) premium.findViewById(R.id.control_custom)).getChildCount());
		assertEquals(View.VISIBLE, premium.findViewById(R.id.button_play).getVisibility());

		// a combination without a source says so; another item plays its own
		Activity partial = Host.launch(new Intent(main, ContentActivity.class).putExtra("extra_content_id", "203"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(partial)).size() > 0, 10000));
		partial.findViewById(R.id.button_play).performClick();
		assertTrue(Host.waitFor(() -> "Error[12:21]: Source Not Configure Yet".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.VISIBLE, partial.findViewById(R.id.button_play).getVisibility());
		choose(partial, 0, "360p");
		assertTrue(Host.waitFor(() -> "http://api.streamhost.example/media/203/360p/id.mp4".equals(source(partial))
				&& player(partial).isPlaying(), 5000));

		// a detail that fails on the network offers its refresh button, which asks again
		VolleySingleton volley = VolleySingleton.getInstance(main);
		// The singleton's private request_queue is swapped for a started queue whose network
		// always throws NoConnectionError. The original queue is kept and put back before refresh,
		// so the retry succeeds and the detail text appears.
		Object network_up = ReflectionHelpers.getField(volley, "request_queue");
		RequestQueue network_down = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
		network_down.start();
		ReflectionHelpers.setField(volley, "request_queue", network_down);
		Activity offline = Host.launch(new Intent(main, ContentActivity.class).putExtra("extra_content_id", "205"));
		View refresh = offline.findViewById(R.id.button_refresh);
		assertTrue(Host.waitFor(() -> refresh.getVisibility() == View.VISIBLE, 10000));
		ReflectionHelpers.setField(volley, "request_queue", network_up);
		refresh.performClick();
		assertTrue(Host.waitFor(() -> texts(Shared.list(offline)).contains("Who moves where this window."), 10000));

		// An unknown id finishes the screen with a "Content Not Found" toast.
		Activity unknown = Host.launch(new Intent(main, ContentActivity.class).putExtra("extra_content_id", "999"));
		assertTrue(Host.waitFor(unknown::isFinishing, 10000));
		assertEquals("Content Not Found", ShadowToast.getTextOfLatestToast());

		// a control the server gives no items plays on, and its button opens an empty list
		Host.network(Collections.singletonMap("/rest/srccontent", "{\"content_controls\":["
				+ "{\"control_id\":1,\"control_name\":\"quality\",\"description\":\"Quality\",\"image_url\":\"\"},"
				+ "{\"control_id\":2,\"control_name\":\"language\",\"description\":\"Language\",\"image_url\":\"\"}],"
				+ "\"content_control_items\":[{\"control_item_id\":12,\"control_item_name\":\"720p\",\"description\":\"720p HD\","
				+ "\"image_url\":\"\",\"control_id\":1,\"is_selected\":\"Y\"}],"
				+ "\"content_sources\":[{\"control_item_ids\":\"12:0\",\"source_url\":\"http://api.streamhost.example/media/201/720p/id.mp4\"}]}"));
		Activity bare = Host.launch(new Intent(main, ContentActivity.class).putExtra("extra_content_id", "201"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(bare)).size() > 0, 10000));
		bare.findViewById(R.id.button_play).performClick();
		assertTrue(Host.waitFor(() -> player(bare) != null && player(bare).isPlaying(), 10000));
		((ViewGroup) bare.findViewById(R.id.control_custom)).getChildAt(1).performClick();
		assertEquals(Arrays.asList("Language"), Host.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
	}

	/** Opens the main screen and taps the home row with this title. */
	private static Activity open(String title) throws Exception {
		Activity main = Shared.main();
		ListView home = Shared.list(main);
		// The row position is found by title, and the activity that main starts next must be a
		// ContentActivity.
		home.performItemClick(null, Shared.position(home, title), 0);
		Activity content = Host.follow(main, 2000);
		assertTrue(content instanceof ContentActivity);
		return content;
	}

	/** Taps the related list's status row. */
	private static void related(ListView list) {
		// Clicks every row of type VIEW_TYPE_STATE_2, which is the related list's status row.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItemViewType(i) == ItemView.VIEW_TYPE_STATE_2)
				list.performItemClick(null, i, i);
	}

	/** Taps the control button at the index and, in its popup, the item with the text. */
	private static void choose(Activity content, int control, String item) {
		((ViewGroup) content.findViewById(R.id.control_custom)).getChildAt(control).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Popup index 0 is skipped, since it holds only the control's header, as the language case
		// shows. Every later item whose texts contain the given string is clicked.
		for (int i = 1; i < items.getChildCount(); i++)
			if (Host.texts(items.getChildAt(i)).contains(item))
				items.getChildAt(i).performClick();
	}

	/** The texts of all rows the list's adapter makes. */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Texts are gathered from every adapter position, including rows the ListView has not laid
		// out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.addAll(Host.texts(Shared.row(list, i)));
		return texts;
	}

	private static MediaPlayer player(Activity content) {
		// This is null until play has built the player, which is why the waits check for null
		// first.
		return ReflectionHelpers.getField(content, "mediaPlayer");
	}

	private static String source(Activity content) {
		// Null when no player exists; otherwise the player's source field, read by reflection.
		return player(content) == null ? null : ReflectionHelpers.getField(player(content), "source");
	}
}
