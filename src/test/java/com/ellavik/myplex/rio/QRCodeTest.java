/*
 * Drives the QR Code page of the main screen through the real scanner screen and checks where each
 * decoded text leads. scan builds a camera preview frame holding a code, hands it to the scanner's
 * preview callback and feeds the scanner's result back to the main screen. The main screen then
 * either changes its own list or starts another screen, which the test reaches with Host.follow or
 * reads from the started intents. scanButton clears the record of started activities, so later
 * reads see only what the scan result started.
 */
package com.ellavik.myplex.rio;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.ellavik.myplex.rio.activity.ContentActivity;
import com.ellavik.myplex.rio.activity.InAppsBrowserActivity;
import com.ellavik.myplex.rio.activity.ScanningQRCodeActivity;
import com.ellavik.myplex.rio.activity.SearchActivity;
import com.ellavik.myplex.rio.object.QRMapping;
import com.ellavik.myplex.rio.util.DB;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scanned QR code routes by the stored mappings to a channel, a search, a content or the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void scannedChannelCodeOpensThatMenusList() throws Exception {
		// Each test opens the page afresh through qrPage, so the scan button is on screen before
		// any scan.
		Activity main = qrPage();
		scan(main, "http://streaming.example/qr/channel/sport");
		// A channel code keeps the user on the main screen: its list is replaced by that channel's
		// five titles, in this order.
		assertTrue(Host.waitFor(() -> Shared.list(main) != null && Shared.titles(Shared.list(main)).equals(Arrays.asList("Derby highlights",
				"League final live", "Open semi final", "Doubles training day", "Transfer news")), 10000));
		assertEquals("Sport", ((TextView) main.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void searchContentOtherTextAndCancelledScans() throws Exception {
		Activity main = qrPage();
		// beside the stored mappings a shorter one that is their prefix: the longest matching url routes a code
		assertTrue(Host.waitFor(() -> DB.getInstance(main).getAllQRMapping().size() == 3, 10000));
		DB.getInstance(main).addAllQRMapping(new ArrayList<QRMapping>(Collections.singletonList(new QRMapping("http://streaming.example/qr/", "search", "?#&/"))));
		// The path segment is URL-decoded into the keyword, so %20 becomes a space, while the
		// query is passed on unchanged as the url tag.
		scan(main, "http://streaming.example/qr/search/old%20harbour?src=poster");
		Activity search = Host.follow(main, 2000);
		assertTrue(search instanceof SearchActivity);
		assertEquals("old harbour", search.getIntent().getStringExtra("extra_keyword"));
		assertEquals("?src=poster", search.getIntent().getStringExtra("extra_url_tag"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(search)).equals(Collections.singletonList("The old harbour")), 10000));

		// The added prefix also matches this url and maps to search, so reaching ContentActivity
		// shows that the longer content mapping won.
		scan(main, "http://streaming.example/qr/content/302#poster");
		Activity content = Host.follow(main, 2000);
		assertTrue(content instanceof ContentActivity);
		assertEquals("#poster", content.getIntent().getStringExtra("extra_url_tag"));
		assertTrue(Host.waitFor(() -> Shared.titles(Shared.list(content)).indexOf("The old harbour") == 0, 10000));

		// No mapping matches this host, so a plain start of the in-app browser is expected instead
		// of a result-driven screen.
		scan(main, "http://example.org/flyer");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(InAppsBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://example.org/flyer", browser.getStringExtra("extra_url"));

		// a frame without a code is skipped; back cancels the scan, and a cancelled scan does nothing
		Intent started = scanButton(main);
		Activity scanner = Host.launch(started);
		// A zeroed buffer of the same 3/2-bytes-per-pixel size holds no code, so the scanner keeps
		// waiting rather than finishing.
		shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(scanner.isFinishing());
		scanner.onBackPressed();
		shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// The condition never holds, so this only lets 500 ms pass for any delayed start to show
		// up before the check below.
		Host.waitFor(() -> false, 500);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(main.findViewById(R.id.scan_qr_code));
	}

	/** The main screen showing its QR Code page. */
	private static Activity qrPage() throws Exception {
		Activity main = Shared.main();
		assertTrue(Host.choose(main, "QR Code"));
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.scan_qr_code) != null, 2000));
		return main;
	}

	/** Taps the scan button; returns the intent it started for a result. */
	private static Intent scanButton(Activity main) {
		main.findViewById(R.id.scan_qr_code).performClick();
		// The intent started for a result is what receiveResult later matches against, so the same
		// object must be handed back.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		// Without clearing, the scanner start would still be queued and would be returned by the
		// later getNextStartedActivity checks.
		shadowOf(main).clearNextStartedActivities();
		return started;
	}

	/** Taps the scan button, shows the scanner a camera frame holding a QR code of the text and hands its result back. */
	private static void scan(Activity main, String text) throws Exception {
		Intent started = scanButton(main);
		Activity scanner = Host.launch(started);
		assertTrue(scanner instanceof ScanningQRCodeActivity);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Set bits of the matrix are the code's dark modules.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// In the camera's default NV21 layout the first width × height bytes are luminance,
		// followed by half as many chroma bytes; filling with 255 gives a white frame.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// The code is centred: with a 640 × 480 preview and a 300-pixel matrix, left is (640 −
		// 300) / 2 = 170 and top is (480 − 300) / 2 = 90.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		// Each dark module becomes a black luminance byte at row top + y and column left + x of
		// the frame.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(top + y) * size.width + left + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
		// The scanner finishes only after it decoded the frame and set its result.
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}
