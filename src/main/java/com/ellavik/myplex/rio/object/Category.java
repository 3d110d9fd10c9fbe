package com.ellavik.myplex.rio.object;

/**
 * Category record; Gson fills it from the master config's "categories" by these field names, and
 * ChannelCategory links it to channels by category_id.
 */
public class Category {
	public int category_id;
	public String category_name;
	public String description;

	public Category(int category_id, String category_name, String description) {
		this.category_id = category_id;
		this.category_name = category_name;
		this.description = description;
	}
}
