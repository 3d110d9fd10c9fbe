/*
 * Robolectric tests of ProfileActivity. The first opens it from the first drawer row of a
 * logged-in MainActivity, expects every stored value on screen in read-only fields, and expects
 * close to finish it. The second drives edit mode: it refuses to open before login, then picks
 * gender, birth date, province and city from dialogs and a photo from the gallery. Cancel and back
 * must both bring the stored values back. Before each test, Host is reset and coach_main is
 * committed as true; login writes one fixed account through Auth, and STORED lists the texts that
 * account should show.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavik.myplex.rio.Host;
import com.ellavik.myplex.rio.activity.MainActivity;

import id.co.ixnoria.library.share.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, from the drawer header when logged in, and its edit mode. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * These are the texts the login below should put on screen, so the screen has to convert the
	 * stored codes. Gender "2" is expected as "Female" and birth date "1990-03-05" as "5 March
	 * 1990"; the other six entries appear as passed.
	 */
	private static final List<String> STORED = Arrays.asList("pia@mail.example", "pia", "Pia Profile", "Female", "5 March 1990",
			"0812345", "Jl. Merdeka 1", "Bandung");

	private Context context;

	@Before
	public void setUp() {
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is stored before any activity in the test is
		// created.
		Function.getSharedPreferences(context).edit().putBoolean("coach_main", true).commit();
	}

	private void login(Activity activity) {
		// This writes to an activity that is already running, so the tests see the logged-in state
		// only through later actions, such as the next click.
		Auth.getInstance(activity).setLogin(1, 0, 7, 0, "pia@mail.example", "pia", "Pia Profile", "", "2", "1990-03-05",
				"0812345", "Jl. Merdeka 1", "Bandung");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The latest alert dialog once it is a list other than the one given (the loading dialog has none). */
	private static AlertDialog nextList(AlertDialog before) {
		// The dialog passed in is compared by reference, so the dialog that was latest before the
		// click is skipped. Dialogs without a list are skipped too, and the wait lasts up to
		// 10000.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		ListView list = dialog.getListView();
		String[] items = new String[list.getAdapter().getCount()];
		// String.valueOf gives each adapter item's text, so a null item reads as "null" instead of
		// throwing.
		for (int i = 0; i < items.length; i++)
			items[i] = String.valueOf(list.getAdapter().getItem(i));
		return Arrays.asList(items);
	}

	@Test
	public void profileFromDrawerHeader() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main);
		ListView drawer = (ListView) main.findViewById(com.ellavik.myplex.rio.R.id.list_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
		Activity profile = Host.follow(main, 2000);
		assertTrue(profile instanceof ProfileActivity);
		assertTrue(Host.texts(profile.getWindow().getDecorView()).containsAll(STORED));
		assertFalse(profile.findViewById(R.id.edit_full_name).isEnabled());
		profile.findViewById(R.id.button_close).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void editModeNeedsLoginAndPicksValues() throws Exception {
		Activity profile = Host.launch(new Intent(context, ProfileActivity.class));
		View edit = profile.findViewById(R.id.button_edit);
		assertEquals(View.GONE, edit.getVisibility());
		// The button is GONE, yet performClick still runs its listener, which shows the need_login
		// toast and leaves the fields disabled.
		edit.performClick();
		assertEquals(context.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
		assertFalse(profile.findViewById(R.id.edit_full_name).isEnabled());

		login(profile);
		// The same button, clicked after login on the same activity, now switches to edit mode
		// without a relaunch.
		edit.performClick();
		assertTrue(profile.findViewById(R.id.edit_full_name).isEnabled());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_save).getVisibility());

		profile.findViewById(R.id.text_gender).performClick();
		AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Male", "Female"), items(gender));
		shadowOf(gender).clickOnItem(0);
		assertEquals("Male", text(profile, R.id.text_gender));

		profile.findViewById(R.id.text_birth_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 9 is October: 2001, 9, 12 must read "12 October
		// 2001".
		date.updateDate(2001, 9, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so the chosen date reaches the text view before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12 October 2001", text(profile, R.id.text_birth_date));

		// Province, then city, from the stand-in's location lists.
		profile.findViewById(R.id.text_city).performClick();
		// gender is still the latest alert dialog when the city is clicked, so passing it makes
		// nextList wait for the province list.
		AlertDialog provinces = nextList(gender);
		assertEquals(Arrays.asList("DKI Jakarta", "Jawa Barat", "Jawa Timur", "Bali"), items(provinces));
		shadowOf(provinces).clickOnItem(1);
		AlertDialog cities = nextList(provinces);
		assertEquals(Arrays.asList("Bandung", "Bogor", "Bekasi"), items(cities));
		shadowOf(cities).clickOnItem(1);
		assertEquals("Bogor", text(profile, R.id.text_city));
		// A province left while its cities load (back on the loading dialog), then another: only that one's cities show.
		profile.findViewById(R.id.text_city).performClick();
		provinces = nextList(cities);
		shadowOf(provinces).clickOnItem(0);
		// After item 0 the latest dialog is the loading one; cancelling it abandons that
		// province's city request. Item 3 below is "Bali".
		ShadowDialog.getLatestDialog().cancel();
		profile.findViewById(R.id.text_city).performClick();
		shadowOf(nextList(provinces)).clickOnItem(3);
		List<List<String>> shown = new ArrayList<List<String>>();
		// The condition holds only when two or more lists show at once, so in the expected case
		// the wait runs its full 2000 and its result is ignored. shown is cleared on each poll and
		// keeps the last one, which must hold Bali's cities alone, with no late list for the
		// abandoned province.
		Host.waitFor(() -> {
			shown.clear();
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null)
					shown.add(items((AlertDialog) d));
			return shown.size() > 1;
		}, 2000);
		assertEquals(Arrays.asList(Arrays.asList("Denpasar", "Badung")), shown);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A picture picked from the gallery is shown.
		profile.findViewById(R.id.image_photo).performClick();
		// The photo click started an ACTION_PICK for a result; its intent is needed to answer that
		// same request.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(context.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Any query on this URI gets this cursor: DATA maps to column 0, and getString returns the
		// PNG's path for every column. Resolving the picked URI to a file therefore ends at the
		// 400 by 300 image written above.
		shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndexOrThrow(String column) { return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1; }
			@Override public String getString(int column) { return file.getPath(); }
			@Override public void close() {}
		});
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The cast fails unless the image view now holds a BitmapDrawable, and its bitmap must be
		// non-null.
		assertNotNull(((BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.image_photo)).getDrawable()).getBitmap());

		// Cancel, and back while editing, restore the stored values.
		profile.findViewById(R.id.button_cancel).performClick();
		assertTrue(Host.texts(profile.getWindow().getDecorView()).containsAll(STORED));
		assertFalse(profile.findViewById(R.id.text_city).isEnabled());
		edit.performClick();
		((TextView) profile.findViewById(R.id.edit_full_name)).setText("Other Name");
		// Back while editing acts like cancel: the typed name gives way to the stored one, edit
		// mode ends and the activity stays open.
		profile.onBackPressed();
		assertEquals("Pia Profile", text(profile, R.id.edit_full_name));
		assertEquals(View.GONE, profile.findViewById(R.id.layout_save).getVisibility());
		assertFalse(profile.isFinishing());
	}
}
