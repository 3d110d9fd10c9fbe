package id.co.ixnoria.library.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * Static helpers shared by the library and the app.
 */
public class Function {

	/**
	 * The one preferences file of the package; Prefs and the app's settings all read and write it.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The package's versionCode; GCM registers again when it differs from the stored one.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static boolean isConnectivityAvailable(Context context, boolean show_alert) {
		return NetworkManager.isConnectivityAvailable(context, show_alert);
	}

	/**
	 * Non-empty and shaped like an address (R.string.invalid_email).
	 */
	public static boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * At least 6 characters (R.string.invalid_password_length).
	 */
	public static boolean isPasswordLengthValid(String password) {
		return password.length() >= 6;
	}

	/**
	 * NoConnectionError is checked first: it is also a NetworkError.
	 */
	public static String parseVolleyError(VolleyError error) {
		if (error instanceof NoConnectionError) {
			return "No connection available";
		}
		else if (error instanceof TimeoutError) {
			return "Connection timed out";
		}
		else if (error instanceof AuthFailureError) {
			return "Authentication failed";
		}
		else if (error instanceof ServerError) {
			return "Server error (HTTP " + error.networkResponse.statusCode + ")";
		}
		else if (error.getMessage() != null) {
			return error.getMessage();
		}
		else {
			return "Unknown error";
		}
	}

	/**
	 * The same settings as the app's LocalFunction.initImageLoaderConfiguration: 2 MB memory cache,
	 * 50 MB and at most 100 files on disk, one decoded size per image in memory.
	 */
	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache( new LruMemoryCache(2 * 1024 * 1024) )
						.memoryCacheSize(2 * 1024 * 1024)
						.diskCacheSize(50 * 1024 * 1024)
						.diskCacheFileCount(100)
						.build();
	}

	/**
	 * With with_hours the text always has hours ("00:01:05"); without, hours only when there are
	 * any ("01:05", "1:02:03").
	 */
	public static String convertMSToHMS(long ms, boolean with_hours) {
		long hours = ms / (60 * 60 * 1000);
		long minutes = (ms / (60 * 1000)) % 60;
		long seconds = (ms / 1000) % 60;

		if (with_hours) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		else if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		else {
			return String.format(Locale.US, "%02d:%02d", minutes, seconds);
		}
	}

}
