/*
 * Mutable record of a control with an integer id, a name, a description and an image URL. Each
 * field is private and reached through its own getter and setter.
 */
package com.ellavik.myplex.rio.object;

public class Control {
	
	private int control_id;
	private String control_name;
	private String description;
	private String image_url;
	
	/**
	 * Assigns every field through its setter, so any logic later added to a setter also runs at
	 * construction.
	 */
	public Control(int control_id, String control_name, String description, String image_url) {
		this.setControlId(control_id);
		this.setControlName(control_name);
		this.setDescription(description);
		this.setImageURL(image_url);
	}

	public int getControlId() {
		return control_id;
	}

	public void setControlId(int control_id) {
		this.control_id = control_id;
	}

	public String getControlName() {
		return control_name;
	}

	public void setControlName(String control_name) {
		this.control_name = control_name;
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

}
