// Stand-in for Google Play services' ConnectionResult. Its only failure is SIGN_IN_REQUIRED (a
// Google+ client with no signed-in account); its resolution, the account picker, ends with
// RESULT_OK when an account is signed in by then (Plus.signIn), else RESULT_CANCELED, delivered
// on the main thread to the activity's onActivityResult. Starts no activity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.Plus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int error_code;

	public ConnectionResult(int errorCode) {
		error_code = errorCode;
	}

	public int getErrorCode() {
		return error_code;
	}

	public boolean hasResolution() {
		return error_code == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(final Activity activity, final int requestCode)
			throws IntentSender.SendIntentException {
		if (!hasResolution()) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int result = Plus.isSignedIn() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				try {
					Method on_result = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					on_result.setAccessible(true);
					on_result.invoke(activity, requestCode, result, null);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
