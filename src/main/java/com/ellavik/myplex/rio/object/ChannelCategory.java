/*
 * Pairs one channel id with one category id per instance.
 */
package com.ellavik.myplex.rio.object;

public class ChannelCategory {
	public int channel_id;
	public int category_id;
	
	public ChannelCategory(int channel_id, int category_id) {
		this.channel_id = channel_id;
		this.category_id = category_id;
	}
}
