// Stand-in for Google+ sign-in's Person: the signed-in account's id, name and photo.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id, display_name;
	private final Image image;

	/**
	 * Constructible here, unlike Google+ sign-in, where Person is an interface.
	 */
	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		display_name = displayName;
		image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return display_name;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
