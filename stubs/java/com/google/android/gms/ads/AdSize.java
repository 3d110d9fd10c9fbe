// Stand-in for the Google Mobile Ads AdSize: only SMART_BANNER, a full-width banner (the stand-in
// view fills its parent's width) whose height follows the screen height as the SDK documents it:
// 32 dp up to 400 dp, 50 dp up to 720 dp, else 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screen_dp = dm.heightPixels / dm.density;
		int dp = screen_dp <= 400 ? 32 : screen_dp <= 720 ? 50 : 90;
		return Math.round(dp * dm.density);
	}
}
