// Stand-in for the Facebook SDK 3 Response: says only whether the request failed, and why.
package com.facebook;

public class Response {
	private final String error;

	Response(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return error == null ? "{Response: ok}" : "{Response: error " + error + "}";
	}
}
