/*
 * Holds a URL, an action name and a tag_end string; QRCodeFragment compares action against
 * channel, search and content.
 */
package com.ellavik.myplex.rio.object;

public class QRMapping {
	public String url;
	public String action;
	public String tag_end;
	
	public QRMapping(String url, String action, String tag_end) {
		this.url = url;
		this.action = action;
		this.tag_end = tag_end;
	}
}
