// Stand-in for the Facebook SDK 3 Session: a sign-in service, so plain. openForRead opens the
// session (OPENED to its StatusCallback, on the main thread) only for an account a test's own
// call of signIn signed in, else it closes as CLOSED_LOGIN_FAILED with an exception. Talks to no
// service and starts no login activity.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}

		/** The stand-in has no single sign-on to suppress or use. */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
			return this;
		}
	}

	private static volatile Session active_session;
	private static String account_id, account_name, account_email;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile SessionState state = SessionState.CREATED;
	private volatile GraphUser user;
	private StatusCallback callback;

	public Session(Context context) {
	}

	/** For tests: signs in the Facebook account the user would log in with. */
	public static synchronized void signIn(String id, String name, String email) {
		account_id = id;
		account_name = name;
		account_email = email;
	}

	/** For tests: signs the account out. */
	public static synchronized void signOut() {
		account_id = null;
		account_name = null;
		account_email = null;
	}

	public static Session getActiveSession() {
		return active_session;
	}

	public static void setActiveSession(Session session) {
		active_session = session;
	}

	public void openForRead(final OpenRequest openRequest) {
		callback = openRequest.callback;
		state = SessionState.OPENING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) return;
				synchronized (Session.class) {
					if (account_id != null) {
						user = new GraphUser(account_id, account_name,
								openRequest.permissions.contains("email") ? account_email : null);
					}
				}
				if (user != null) {
					changeState(SessionState.OPENED, null);
				} else {
					changeState(SessionState.CLOSED_LOGIN_FAILED,
							new Exception("Log in failed: no Facebook account is signed in"));
				}
			}
		});
	}

	/** The stand-in's login ends without an activity result, so there is none to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		user = null;
		state = SessionState.CLOSED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.call(Session.this, SessionState.CLOSED, null);
			}
		});
	}

	/** The account this session is open for, or null when it is not open. */
	GraphUser getUser() {
		return state.isOpened() ? user : null;
	}

	private void changeState(SessionState newState, Exception exception) {
		state = newState;
		if (callback != null) callback.call(this, newState, exception);
	}
}
