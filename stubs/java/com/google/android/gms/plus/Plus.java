// Stand-in for Google+ sign-in's Plus: a sign-in service, so plain. It has an account only after
// a test's own call of signIn; clearDefaultAccount (or signOut) drops it.
// The people and account calls answer that account to a connected client. Talks to no service.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private static Person person;
	private static String account_name;

	private Plus() {
	}

	/** For tests: signs in the Google account the user would pick. */
	public static synchronized void signIn(String id, String displayName, String email, String photoUrl) {
		person = new Person(id, displayName, photoUrl);
		account_name = email;
	}

	/** For tests: signs the account out, as clearDefaultAccount does. */
	public static synchronized void signOut() {
		person = null;
		account_name = null;
	}

	public static synchronized boolean isSignedIn() {
		return person != null;
	}

	public static final class People {
		private People() {
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			synchronized (Plus.class) {
				return client.isConnected() ? person : null;
			}
		}
	}

	public static final class Account {
		private Account() {
		}

		public String getAccountName(GoogleApiClient client) {
			synchronized (Plus.class) {
				return client.isConnected() ? account_name : null;
			}
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			signOut();
		}
	}
}
