/*
 * Tests the library's login, register and forgot-password screens against the backend, reading
 * their outcomes from field errors, the custom dialog and Prefs. setUp marks the main coach marks
 * as seen and loads the app's config into Configs before any screen starts. member registers a
 * fresh account by posting straight to the backend, so each test has a known email without using
 * the register screen. dialogText waits until the latest dialog has hidden its progress view and
 * returns its message, and clickDialogButton presses its first button; the two must be called in
 * that order on the same dialog.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavik.myplex.rio.Host;
import com.ellavik.myplex.rio.Shared;
import com.ellavik.myplex.rio.activity.MainActivity;
import com.ellavik.myplex.rio.share.Param;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Email login, register and forgot password, from the drawer header's login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Context context;

	@Before
	public void setUp() {
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		Function.getSharedPreferences(context).edit().putBoolean("coach_main", true).commit();
		// The library screens are handed the app's config before any of them is launched.
		Configs.setConfig(Param.getInstance(context).getConfig());
	}

	/** A member registered at the stand-in, with a unique email. */
	static String member(String full_name, String password) throws Exception {
		// nanoTime makes each email new, so registration never fails as already registered.
		String email = "m" + System.nanoTime() + "@mail.example";
		// A status of 1 is the registration success that the test relies on.
		assertEquals(1, Shared.post("/rest/vregister", "email", email, "full_name", full_name, "password", password).getInt("status"));
		return email;
	}

	/** The text the shown dialog_custom dialog ends on, once its progress is gone. */
	static String dialogText(long millis) {
		// The dialog shows progress while the request runs; once the progress view is gone the
		// message is the final answer.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility() == View.GONE, millis);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString();
	}

	static void clickDialogButton() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	private String string(int id) {
		return context.getString(id);
	}

	@Test
	public void emailLoginFromDrawerHeader() throws Exception {
		String email = member("Ana Login", "secret1");
		// setup drives the main screen through create, start and resume, so its drawer adapter is
		// ready.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView drawer = (ListView) main.get().findViewById(com.ellavik.myplex.rio.R.id.list_drawer);
		// Position 0 of the drawer is the header whose tap opens the login screen.
		View header = drawer.getAdapter().getView(0, null, drawer);
		drawer.performItemClick(header, 0, 0);
		Activity login = Host.follow(main.get(), 2000);
		assertTrue(login instanceof LoginActivity);
		// Pausing here and resuming after login mirrors leaving the main screen and coming back;
		// the header is checked only after the resume.
		main.pause();

		((EditText) login.findViewById(R.id.edit_email)).setText(email);
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		// The login screen finishes only on success, within 10 seconds.
		assertTrue(Host.waitFor(login::isFinishing, 10000));

		Prefs prefs = Prefs.getInstance(context);
		assertTrue(prefs.getLoginMemberId() != 0);
		assertEquals(email, prefs.getLoginEmail());
		assertEquals("Ana Login", prefs.getLoginFullName());
		// The stored username is the part of the email before the @.
		assertEquals(email.substring(0, email.indexOf('@')), prefs.getLoginUsername());
		main.resume();
		assertTrue(Host.texts(header).containsAll(Arrays.asList("Ana Login", email)));
	}

	@Test
	public void loginRefusesBadFieldsAndWrongPassword() throws Exception {
		String email = member("Bo Wrong", "secret1");
		Activity login = Host.launch(new Intent(context, LoginActivity.class));
		EditText edit_email = (EditText) login.findViewById(R.id.edit_email);
		EditText edit_password = (EditText) login.findViewById(R.id.edit_password);
		edit_email.setText("bo@");
		edit_password.setText("12345");
		login.findViewById(R.id.button_login).performClick();
		// "bo@" fails the email check and the five-character "12345" fails the length check, while
		// "secret1" passes elsewhere.
		assertEquals(string(R.string.invalid_email), String.valueOf(edit_email.getError()));
		assertEquals(string(R.string.invalid_password_length), String.valueOf(edit_password.getError()));
		// No dialog means validation stopped before any request was sent.
		assertNull(ShadowDialog.getLatestDialog());

		edit_email.setText(email);
		edit_password.setText("secret2");
		login.findViewById(R.id.button_login).performClick();
		assertEquals("Wrong email or password", dialogText(10000));
		assertFalse(login.isFinishing());
		// A refused login leaves the stored member id at 0.
		assertEquals(0, Prefs.getInstance(context).getLoginMemberId());
	}

	@Test
	public void registerFromLogin() throws Exception {
		Activity login = Host.launch(new Intent(context, LoginActivity.class));
		login.findViewById(R.id.button_register).performClick();
		Activity register = Host.follow(login, 2000);
		assertTrue(register instanceof RegisterActivity);
		String email = "r" + System.nanoTime() + "@mail.example";
		((EditText) register.findViewById(R.id.edit_email)).setText(email);
		((EditText) register.findViewById(R.id.edit_full_name)).setText("Rudi Register");
		((EditText) register.findViewById(R.id.edit_password)).setText("secret1");
		register.findViewById(R.id.button_submit).performClick();
		assertEquals("Registration success, please login with " + email, dialogText(10000));
		clickDialogButton();
		// Pressing the success dialog's button closes the register screen.
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerShowsAllFieldErrorsAndRefusesKnownEmail() throws Exception {
		String email = member("Old Member", "secret1");
		Activity register = Host.launch(new Intent(context, RegisterActivity.class));
		EditText edit_email = (EditText) register.findViewById(R.id.edit_email);
		EditText edit_full_name = (EditText) register.findViewById(R.id.edit_full_name);
		EditText edit_password = (EditText) register.findViewById(R.id.edit_password);
		edit_email.setText("no-email");
		edit_password.setText("123");
		register.findViewById(R.id.button_submit).performClick();
		assertEquals(string(R.string.invalid_email), String.valueOf(edit_email.getError()));
		// The empty full name is reported together with the other two errors, so every field is
		// checked before stopping.
		assertEquals(string(R.string.invalid_full_name), String.valueOf(edit_full_name.getError()));
		assertEquals(string(R.string.invalid_password_length), String.valueOf(edit_password.getError()));
		assertNull(ShadowDialog.getLatestDialog());

		edit_email.setText(email);
		edit_full_name.setText("New Member");
		edit_password.setText("secret2");
		register.findViewById(R.id.button_submit).performClick();
		assertEquals("Email " + email + " is already registered", dialogText(10000));
		clickDialogButton();
		// On a refusal the button only closes the dialog; the register screen stays open for
		// another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgotPasswordFromLogin() throws Exception {
		String email = member("Fina Forgot", "secret1");
		// URLs requested from here on are recorded, so the forgot-password request can be checked
		// below.
		List<String> urls = Host.network(Collections.emptyMap());
		Activity login = Host.launch(new Intent(context, LoginActivity.class));
		login.findViewById(R.id.button_forgot_password).performClick();
		Activity forgot = Host.follow(login, 2000);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		((EditText) forgot.findViewById(R.id.edit_email)).setText(email);
		forgot.findViewById(R.id.button_submit).performClick();
		assertEquals("A link to reset your password was sent to " + email, dialogText(10000));
		assertTrue(urls.contains("https://api.streamhost.example/rest/forgotpass"));
		clickDialogButton();
		assertTrue(forgot.isFinishing());
		// Only the forgot-password screen closes; the login screen beneath it stays.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordChecksEmailAndRefusesUnknown() throws Exception {
		Activity forgot = Host.launch(new Intent(context, ForgotPasswordActivity.class));
		EditText edit_email = (EditText) forgot.findViewById(R.id.edit_email);
		// An address without @ is refused on the device before any request.
		edit_email.setText("nobody.mail.example");
		forgot.findViewById(R.id.button_submit).performClick();
		assertEquals(string(R.string.invalid_email), String.valueOf(edit_email.getError()));
		assertNull(ShadowDialog.getLatestDialog());

		String unknown = "u" + System.nanoTime() + "@mail.example";
		edit_email.setText(unknown);
		forgot.findViewById(R.id.button_submit).performClick();
		assertEquals("Email " + unknown + " is not registered", dialogText(10000));
		clickDialogButton();
		// An unknown email keeps the screen open after the dialog is closed.
		assertFalse(forgot.isFinishing());
	}
}
