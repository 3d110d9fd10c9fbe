// Stand-in for the Facebook SDK 3 Request: only the "me" request, which answers the account the
// session is open for (its email only when the session asked for the "email" permission), or no
// user when the session is not open. Talks to no service.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Runs the request on the calling thread and calls the callback before returning. */
	public Response executeAndWait() {
		GraphUser user = session.getUser();
		Response response = new Response(user == null ? "session is not open" : null);
		if (callback != null) callback.onCompleted(user, response);
		return response;
	}
}
