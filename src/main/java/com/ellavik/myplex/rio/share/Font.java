package com.ellavik.myplex.rio.share;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded from assets/fonts once, when the first instance is built.
 */
public class Font {

	private static Font instance;

	private Typeface roboto_light;
	private Typeface electrolize_regular;

	/**
	 * Only the first context is used; later calls return the same typefaces.
	 */
	public static Font getInstance(Context context) {
		if (instance == null) {
			instance = new Font(context);
		}
		return instance;
	}

	public Font(Context context) {
		roboto_light = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		electrolize_regular = Typeface.createFromAsset(context.getAssets(), "fonts/Electrolize-Regular.ttf");
	}

	public Typeface getRobotoLight() {
		return roboto_light;
	}

	public Typeface getElectrolizeRegular() {
		return electrolize_regular;
	}

}
