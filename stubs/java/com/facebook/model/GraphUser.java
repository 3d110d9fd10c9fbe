// Stand-in for the Facebook SDK 3 GraphUser: a user's id and name, and the email when the
// session was allowed to read it.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name, String email) {
		properties.put("id", id);
		properties.put("name", name);
		if (email != null) properties.put("email", email);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}
}
