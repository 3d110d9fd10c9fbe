/*
 * Reports whether the device currently has a connected active network, and can show a short
 * "Connection Not Available" toast when it does not.
 */
package id.co.ixnoria.library.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkManager {

	/**
	 * Same check with the toast turned off.
	 */
	public static boolean isConnectivityAvailable(Context context) {
		return isConnectivityAvailable(context, false);
	}

	/**
	 * Checking for all possible internet providers info
	 **/
	public static boolean isConnectivityAvailable(Context context,
			boolean show_alert) {
		boolean isAvailable = false;

		// A null context makes getSystemService throw a NullPointerException here; the catch below
		// swallows it and the method returns false.
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// getActiveNetworkInfo returns null when no network is active, so null counts as
			// offline, and so does a network that is present but not connected.
			if ((networkInfo != null) && networkInfo.isConnected()) {
				isAvailable = true;
			} else {
				if (show_alert && context != null) {
					Toast.makeText(context, "Connection Not Available",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return isAvailable;
	}

}
