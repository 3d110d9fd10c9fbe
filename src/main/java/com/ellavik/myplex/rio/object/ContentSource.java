/*
 * Holds a string of control item ids and a source URL behind getters and setters. The constructor
 * routes both values through the setters.
 */
package com.ellavik.myplex.rio.object;

public class ContentSource {
	
	private String control_item_ids;
	private String source_url;
	
	public ContentSource(String control_item_ids, String source_url) {
		this.setControlItemIds(control_item_ids);
		this.setSourceURL(source_url);
	}

	public String getControlItemIds() {
		return control_item_ids;
	}

	public void setControlItemIds(String control_item_ids) {
		this.control_item_ids = control_item_ids;
	}

	public String getSourceURL() {
		return source_url;
	}

	public void setSourceURL(String source_url) {
		this.source_url = source_url;
	}

}
