/*
 * Plain record of a channel id, name and description, all set by the constructor.
 */
package com.ellavik.myplex.rio.object;

public class Channel {
	public int channel_id;
	public String channel_name;
	public String description;
	
	public Channel(int channel_id, String channel_name, String description) {
		this.channel_id = channel_id;
		this.channel_name = channel_name;
		this.description = description;
	}
}
