// Stand-in for the Google Mobile Ads PublisherAdView: an ad service, so plain. loadAd with a unit
// id and a size shows a solid block with the word "Ad" and reports onAdLoaded on the main thread;
// without them it reports onAdFailedToLoad. Fetches nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String ad_unit_id;
	private AdSize ad_size;
	private AdListener listener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		ad_unit_id = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		ad_size = adSizes[0];
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ad_unit_id == null || ad_unit_id.equals("") || ad_size == null) {
					if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
					return;
				}
				TextView placeholder = new TextView(getContext());
				placeholder.setText("Ad");
				placeholder.setGravity(Gravity.CENTER);
				placeholder.setTextColor(Color.WHITE);
				placeholder.setBackgroundColor(Color.DKGRAY);
				removeAllViews();
				addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ad_size.getHeightInPixels(getContext())));
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	/** Nothing to resume: the placeholder neither refreshes nor plays. */
	public void resume() {
	}

	/** Nothing to pause: the placeholder neither refreshes nor plays. */
	public void pause() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
		listener = null;
	}
}
