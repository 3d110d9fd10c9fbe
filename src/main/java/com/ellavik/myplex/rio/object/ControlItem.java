/*
 * Mutable record of a control item: its own id, name, description and image URL, an integer
 * control id and a selected flag. Every field is private and exposed through a getter and setter
 * pair.
 */
package com.ellavik.myplex.rio.object;

public class ControlItem {

	private int control_item_id;
	private String control_item_name;
	private String description;
	private String image_url;
	private int control_id;
	/**
	 * Plain per-instance flag set from the constructor; nothing here keeps it unique across items.
	 */
	private boolean selected;

	/**
	 * Sets all six fields through the setters, so the setters are the single place where values
	 * are stored.
	 */
	public ControlItem(int control_item_id, String control_item_name, String description, String image_url, int control_id, boolean selected) {
		this.setControlItemId(control_item_id);
		this.setControlItemName(control_item_name);
		this.setDescription(description);
		this.setImageURL(image_url);
		this.setControlId(control_id);
		this.setSelected(selected);
	}

	public int getControlItemId() {
		return control_item_id;
	}

	public void setControlItemId(int control_item_id) {
		this.control_item_id = control_item_id;
	}

	public String getControlItemName() {
		return control_item_name;
	}

	public void setControlItemName(String control_item_name) {
		this.control_item_name = control_item_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return image_url;
	}

	public void setImageURL(String image_url) {
		this.image_url = image_url;
	}

	public int getControlId() {
		return control_id;
	}

	public void setControlId(int control_id) {
		this.control_id = control_id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
