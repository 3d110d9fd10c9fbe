/*
 * Robolectric tests of LoginActivity's Path, Facebook and Google+ buttons and of
 * SocialRegisterActivity, run against the HTTP backend that both the app and the test reach by
 * URL. Each test starts from a fresh LoginActivity in login, with Host reset, both social sessions
 * signed out and Configs loaded from Param; the sessions are signed out again afterwards. A social
 * login either finishes login directly or opens SocialRegisterActivity. register fills that screen
 * in, submits it and hands its result back to login by hand, as the tests also do for the Path
 * screen. Account ids include System.nanoTime so that members the backend kept from earlier tests
 * do not match.
 */
package id.co.ixnoria.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavik.myplex.rio.Host;
import com.ellavik.myplex.rio.share.Param;
import com.facebook.Session;
import com.google.android.gms.plus.Plus;

import id.co.ixnoria.library.share.Configs;
import id.co.ixnoria.library.share.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Path, Facebook and Google+ login, and the registration of a social account not yet linked. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

	private Context context;
	private Activity login;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Session.signOut();
		Plus.signOut();
		context = RuntimeEnvironment.getApplication();
		Configs.setConfig(Param.getInstance(context).getConfig());
		login = Host.launch(new Intent(context, LoginActivity.class));
	}

	@After
	public void tearDown() {
		Session.signOut();
		Plus.signOut();
	}

	/** Clicks the social button and launches SocialRegisterActivity when the login screen opens it. */
	private Activity socialRegister(int button, long millis) throws Exception {
		login.findViewById(button).performClick();
		return Host.follow(login, millis);
	}

	/** Registers with the password on SocialRegisterActivity and hands its result back to the login screen. */
	private void register(Activity social, String password) {
		((EditText) social.findViewById(R.id.edit_password)).setText(password);
		social.findViewById(R.id.button_submit).performClick();
		// Waits up to 10000 for the result dialog; its text is not checked here, and only its
		// button is clicked.
		LoginTest.dialogText(10000);
		LoginTest.clickDialogButton();
		assertTrue(social.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own. So the request
		// that login started is answered with social's result code and intent.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(social).getResultCode(),
				shadowOf(social).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pathLoginRegistersNewAccount() throws Exception {
		login.findViewById(R.id.button_path).performClick();
		Activity path = Host.follow(login, 2000);
		// This is the request login made for the Path screen, kept to answer it once that screen
		// finishes.
		Intent path_intent = shadowOf(login).getNextStartedActivityForResult().intent;
		WebView web = (WebView) path.findViewById(R.id.web_path);
		String page = shadowOf(web).getLastLoadedUrl();
		// The URL carries only the client id and response_type=code. With no redirect_uri, the
		// backend redirects to the client's configured URL.
		assertEquals("https://partner.path.com/oauth2/authenticate?response_type=code&client_id=path-client-1", page);

		// The user signs in on the stand-in's Path page; its answer redirects to the configured URL with a code.
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are turned off so the 302 and its Location header can be read instead of
		// followed.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// This is the form the sign-in page posts; %40 decodes to @ on the server.
			out.write("client_id=path-client-1&email=rina%40path.example&password=rina123".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, c.getResponseCode());
		String redirect = c.getHeaderField("Location");
		assertTrue(redirect.startsWith("http://streaming.example/path/callback?code="));
		// Path may add parameters after the code
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect + "&state=login", null);
		// Calling onPageStarted by hand stands in for the WebView reaching the redirect; the Path
		// screen must take the code from it and finish.
		assertTrue(path.isFinishing());
		shadowOf(login).receiveResult(path_intent, shadowOf(path).getResultCode(), null);

		Activity social = Host.follow(login, 10000);
		assertTrue(social instanceof SocialRegisterActivity);
		// This is the backend's sociallogin answer for a social id that is linked to no member,
		// shown unchanged.
		assertEquals("This account is not registered yet, please set a password to register", text(social, R.id.text_message));
		assertEquals("rina@path.example", text(social, R.id.text_email));
		assertEquals("Rina Path", text(social, R.id.text_full_name));
		register(social, "rina-secret");
		assertTrue(login.isFinishing());
		Prefs prefs = Prefs.getInstance(context);
		assertTrue(prefs.getLoginMemberId() != 0);
		assertEquals(Auth.SOCIAL_ID_PATH, prefs.getLoginSocialId());
		assertEquals("rina@path.example", prefs.getLoginEmail());
	}

	@Test
	public void facebookNeedsAccountThenRegistersAndLogsInLinked() throws Exception {
		// No Facebook account signed in: the attempt ends without a login.
		assertNull(socialRegister(R.id.button_facebook, 2000));
		// With no Facebook session, the click opens no screen and shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		String id = "fb" + System.nanoTime(), email = id + "@facebook.example";
		Session.signIn(id, "Fajar Book", email);
		// Cancelled while the account is read: the login goes no further.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		login.findViewById(R.id.button_facebook).performClick();
		// True once the read is queued, meaning the attempt is under way.
		assertTrue(Host.waitFor(background::hasQueuedTasks, 2000));
		// The dialog button is clicked while the read is still pending. Only then does runAll let
		// the read run, and the asserts below check that it leads nowhere.
		LoginTest.clickDialogButton();
		background.runAll();
		// Restores the default executor so the next attempt runs its background work normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertNull(Host.follow(login, 2000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Activity social = socialRegister(R.id.button_facebook, 10000);
		assertEquals(email, text(social, R.id.text_email));
		assertEquals("Fajar Book", text(social, R.id.text_full_name));
		EditText password = (EditText) social.findViewById(R.id.edit_password);
		// A five-character password is refused with an error on the field; the screen stays open
		// for the next try.
		password.setText("12345");
		social.findViewById(R.id.button_submit).performClick();
		assertEquals(context.getString(R.string.invalid_password_length), String.valueOf(password.getError()));
		register(social, "fajar-secret");
		assertTrue(login.isFinishing());
		int member_id = Prefs.getInstance(context).getLoginMemberId();
		assertTrue(member_id != 0);

		// Linked now: a new login screen logs the account in directly.
		Auth.getInstance(login).setLogout();
		// The backend still holds the member, whose Facebook id is now linked, so sociallogin
		// answers "Login success" and no register screen opens.
		Host.reset();
		login = Host.launch(new Intent(context, LoginActivity.class));
		assertNull(socialRegister(R.id.button_facebook, 2000));
		assertEquals("Login success", LoginTest.dialogText(10000));
		LoginTest.clickDialogButton();
		assertTrue(login.isFinishing());
		// The unchanged member_id shows the earlier member was reused rather than a new one made.
		assertEquals(member_id, Prefs.getInstance(context).getLoginMemberId());
		assertEquals(email, Prefs.getInstance(context).getLoginEmail());
	}

	@Test
	public void gplusNeedsAccountThenOpensSocialRegister() throws Exception {
		// No Google account signed in: the account picker is cancelled and nothing more happens.
		assertNull(socialRegister(R.id.button_gplus, 2000));
		// The cancelled picker leaves no dialog behind.
		assertNull(ShadowDialog.getLatestDialog());

		// The account is signed in while the sign-in step runs; cancelled while it is read, the login
		// goes no further.
		String id = "gp" + System.nanoTime(), email = id + "@gplus.example";
		login.findViewById(R.id.button_gplus).performClick();
		// The account is signed in only after the click, while the sign-in step is under way.
		Plus.signIn(id, "Gita Plus", email, "");
		// Runs main-looper tasks one at a time, at most ten, until a dialog appears, so a missing
		// dialog fails at the next line instead of looping forever.
		for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == null; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(context.getString(R.string.text_gplus_info), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
		LoginTest.clickDialogButton();
		assertNull(Host.follow(login, 2000));
		// Clicked again with the account already signed in, the flow reaches
		// SocialRegisterActivity.
		login.findViewById(R.id.button_gplus).performClick();
		Activity social = Host.follow(login, 10000);
		assertTrue(social instanceof SocialRegisterActivity);
		assertEquals(email, text(social, R.id.text_email));
		assertEquals("Gita Plus", text(social, R.id.text_full_name));
		register(social, "gita-secret");
		assertTrue(login.isFinishing());
		assertEquals(Auth.SOCIAL_ID_GPLUS, Prefs.getInstance(context).getLoginSocialId());
	}

	@Test
	public void unreadableSocialAccountsShowErrors() throws Exception {
		// A denied sign-in comes back with an error and no code: the Path page closes cancelled.
		login.findViewById(R.id.button_path).performClick();
		Activity denied = Host.follow(login, 2000);
		WebView denied_web = (WebView) denied.findViewById(R.id.web_path);
		// The callback has an error and no code, so the Path screen finishes cancelled and login
		// shows nothing.
		shadowOf(denied_web).getWebViewClient().onPageStarted(denied_web, "http://streaming.example/path/callback?error=access_denied", null);
		assertTrue(denied.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(denied).getResultCode(), null);
		assertNull(ShadowDialog.getLatestDialog());

		// A code the Path stand-in never gave is refused at the token exchange.
		login.findViewById(R.id.button_path).performClick();
		Activity path = Host.follow(login, 2000);
		WebView web = (WebView) path.findViewById(R.id.web_path);
		// The backend has no such code, so its token exchange answers INVALID_GRANT with an empty
		// token, and login shows text_error_path_info.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://streaming.example/path/callback?code=unknown", null);
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(path).getResultCode(), null);
		assertEquals(context.getString(R.string.text_error_path_info), LoginTest.dialogText(10000));

		// A Facebook account that gives no email.
		Session.signIn("fb" + System.nanoTime(), "No Mail", null);
		// A session with a null email opens no screen; instead an error dialog shows, and no
		// member is stored, so the id stays 0.
		assertNull(socialRegister(R.id.button_facebook, 2000));
		assertEquals(context.getString(R.string.text_error_facebook_info), LoginTest.dialogText(10000));
		assertEquals(0, Prefs.getInstance(context).getLoginMemberId());
	}

	@Test
	public void socialRegisterWithMemberEmailNeedsItsPassword() throws Exception {
		// LoginTest.member registers an email-and-password member and returns the email used.
		String email = LoginTest.member("Maya Member", "maya-secret");
		Session.signIn("fb" + System.nanoTime(), "Maya Book", email);
		Activity social = socialRegister(R.id.button_facebook, 10000);
		((EditText) social.findViewById(R.id.edit_password)).setText("other-secret");
		// The email belongs to that member, so the backend's socregister refuses a different
		// password. The screen stays open, and its result is still RESULT_CANCELED.
		social.findViewById(R.id.button_submit).performClick();
		assertEquals("Email " + email + " is already registered with another password", LoginTest.dialogText(10000));
		LoginTest.clickDialogButton();
		assertFalse(social.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(social).getResultCode());
		assertEquals(0, Prefs.getInstance(context).getLoginMemberId());

		// With the member's own password, the backend links the Facebook id to that member and
		// login completes.
		register(social, "maya-secret");
		assertTrue(login.isFinishing());
		assertEquals(email, Prefs.getInstance(context).getLoginEmail());
		assertEquals(Auth.SOCIAL_ID_FACEBOOK, Prefs.getInstance(context).getLoginSocialId());
	}
}
