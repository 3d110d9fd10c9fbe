package id.co.ixnoria.library.share;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The library's string request; callers subclass it inline to add getParams and getHeaders.
 */
public class VolleyStringRequest extends StringRequest {

	public VolleyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener error_listener) {
		super(method, url, listener, error_listener);
	}

}
