// Stand-in for the Google Mobile Ads PublisherAdRequest: a request with no targeting; the ad
// stand-ins need nothing from it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
