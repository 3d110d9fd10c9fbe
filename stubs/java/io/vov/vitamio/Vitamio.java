// Stand-in for Vitamio's library check: the MediaPlayer stand-in needs no native libraries, so it
// is always initialised. Decides nothing.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
