/*
 * Describes one ad placement: a screen name, an ad type, a position and a unit id.
 */
package com.ellavik.myplex.rio.object;

public class Ads {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_BANNER = 2;
	public static final int TYPE_INTERSTITIAL = 1;

	/**
	 * Position values overlap across types, so 1 means banner top or interstitial open; read
	 * position together with type.
	 */
	public static final int POSITION_NONE = 0;
	public static final int POSITION_BANNER_TOP = 1;
	public static final int POSITION_BANNER_BOTTOM = 2;

	public static final int POSITION_INTERSTITIAL_OPEN = 1;
	public static final int POSITION_INTERSTITIAL_CLOSE = 2;
	
	public String screen_name;
	public int type;
	public int position;
	public String unit_id;

	public Ads(String screen_name, int type, int position, String unit_id) {
		this.screen_name = screen_name;
		this.type = type;
		this.position = position;
		this.unit_id = unit_id;
	}
}
