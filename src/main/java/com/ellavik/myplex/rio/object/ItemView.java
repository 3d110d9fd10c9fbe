/*
 * General-purpose row model carrying a view type, an enabled flag and a set of generic value
 * slots. The short constructors leave every unset field at its Java default: null, 0, 0.0 or
 * false.
 */
package com.ellavik.myplex.rio.object;

public class ItemView {
	/**
	 * The view types run without gaps from 0 to 11.
	 */
	public static final int VIEW_TYPE_STATE_1 = 0;
	public static final int VIEW_TYPE_STATE_2 = 1;
	public static final int VIEW_TYPE_SPACE = 2;
	public static final int VIEW_TYPE_CONTENT_1 = 3;
	public static final int VIEW_TYPE_CONTENT_2 = 4;
	public static final int VIEW_TYPE_CONTENT_3 = 5;
	public static final int VIEW_TYPE_CONTENT_DESCRIPTION = 6;
	public static final int VIEW_TYPE_CONTENT_STATUS = 7;
	public static final int VIEW_TYPE_HEADER_1 = 8;
	public static final int VIEW_TYPE_COMMENT_1 = 9;
	public static final int VIEW_TYPE_BANNER = 10;
	public static final int VIEW_TYPE_TAG = 11;
	/**
	 * Equals the number of view types; any type outside 0..11 would fall outside that count.
	 */
	public static final int VIEW_TYPE_COUNT = 12;
	
	public int view_type;
	public boolean enabled;
	public String id;
	public String title;
	public String description;
	public String image_url;
	/**
	 * Generic slots with no fixed meaning in this class, so the reader of an item must know which
	 * slots its view type fills.
	 */
	public String string_1;
	public String string_2;
	public String string_3;
	public String string_4;
	public String string_5;
	public String string_6;
	public String string_7;
	public double double_1;
	public int int_1;
	public int int_2;
	public boolean boolean_1;
	
	/**
	 * Sets only view_type and enabled; id, title and every slot stay null, 0 or false.
	 */
	public ItemView(int view_type, boolean enabled) {
		this.view_type = view_type;
		this.enabled = enabled;
	}
	
	public ItemView(int view_type, boolean enabled, String id, String title, String description, String image_url) {
		this.view_type = view_type;
		this.enabled = enabled;
		this.id = id;
		this.title = title;
		this.description = description;
		this.image_url = image_url;
	}
	
	/**
	 * Fills every field, so fields not needed by a view type must still be passed.
	 */
	public ItemView(int view_type, boolean enabled, String id, String title, String description, String image_url,
			String string_1, String string_2, String string_3, String string_4, String string_5,
			String string_6, String string_7, double double_1, int int_1, int int_2, boolean boolean_1) {
		this.view_type = view_type;
		this.enabled = enabled;
		this.id = id;
		this.title = title;
		this.description = description;
		this.image_url = image_url;
		this.string_1 = string_1;
		this.string_2 = string_2;
		this.string_3 = string_3;
		this.string_4 = string_4;
		this.string_5 = string_5;
		this.string_6 = string_6;
		this.string_7 = string_7;
		this.double_1 = double_1;
		this.int_1 = int_1;
		this.int_2 = int_2;
		this.boolean_1 = boolean_1;
	}
}
