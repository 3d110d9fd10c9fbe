/*
 * Describes one menu entry: name, description, image URL or image resource name, layout type,
 * action and selection state. The @SerializedName annotations map the JSON keys menu_name,
 * menu_type_id and menu_action_id onto name, type and action.
 */
package com.ellavik.myplex.rio.object;

import com.google.gson.annotations.SerializedName;

public class ItemMenu {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_STANDARD_1 = 2;
	/**
	 * Equals the number of TYPE constants, so a valid type lies in 0..2.
	 */
	public static final int VIEW_TYPE_COUNT = 3;

	public static final int ACTION_NONE = 0;
	public static final int ACTION_PROFILE = 1;
	public static final int ACTION_HOME = 2;
	public static final int ACTION_LIST_CONTENT = 3;
	public static final int ACTION_FAVORITE = 4;
	public static final int ACTION_LOGOUT = 5;
	public static final int ACTION_QR_CODE = 6;
	public static final int ACTION_CONTACT_US = 7;

	@SerializedName("menu_name")
	public String name;
	public String description;
	public String image_url;
	public String image_resource;
	@SerializedName("menu_type_id")
	public int type = TYPE_NONE;
	@SerializedName("menu_action_id")
	public int action = ACTION_NONE;
	public boolean selected = false;

	public ItemMenu(String name, String description, String image_url, String image_resource, int type, int action, boolean selected) {
		this.name = name;
		this.description = description;
		this.image_url = image_url;
		this.image_resource = image_resource;
		this.type = type;
		this.action = action;
		this.selected = selected;
	}
}
