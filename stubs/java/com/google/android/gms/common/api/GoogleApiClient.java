// Stand-in for Google Play services' GoogleApiClient. connect() answers on the main thread: a
// client built with Plus.API connects only while a Google+ account is signed in (Plus.signIn),
// else it reports SIGN_IN_REQUIRED to its OnConnectionFailedListeners; any other client connects.
// Talks to no service.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/**
		 * This stub never calls onConnectionSuspended, unlike Google Play services, which calls it
		 * when the service connection is lost.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failed_listeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			client.apis.add(api);
			return this;
		}

		/**
		 * Ignores the scope in this stub, unlike Google Play services, where added scopes are
		 * requested when the client connects.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failed_listeners = new ArrayList<OnConnectionFailedListener>();
	private final List<Api> apis = new ArrayList<Api>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected, connecting;

	private GoogleApiClient() {
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				if (apis.contains(Plus.API) && !Plus.isSignedIn()) {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failed_listeners)) {
						listener.onConnectionFailed(result);
					}
				} else {
					connected = true;
					for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
						callback.onConnected(null);
					}
				}
			}
		});
	}

	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
