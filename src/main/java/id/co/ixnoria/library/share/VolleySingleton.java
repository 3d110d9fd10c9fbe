package id.co.ixnoria.library.share;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the process, built on the application context by the first call.
 */
public class VolleySingleton {

	private static VolleySingleton instance;

	private RequestQueue request_queue;

	public static VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context);
		}
		return instance;
	}

	public VolleySingleton(Context context) {
		request_queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * The tag is what cancelPendingRequests matches later.
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		request_queue.add(request);
	}

	public void cancelPendingRequests(String tag) {
		request_queue.cancelAll(tag);
	}

}
