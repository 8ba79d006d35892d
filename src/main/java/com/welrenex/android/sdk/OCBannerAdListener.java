/*
 * Callbacks for a banner's loading, loaded, failed and clicked events, each given the banner
 * concerned.
 */
package com.welrenex.android.sdk;

public interface OCBannerAdListener {
	public void onBannerLoading(OCBannerView banner);
	public void onBannerLoaded(OCBannerView banner);
	public void onBannerFailed(OCBannerView banner, int reason);
	public void onBannerClicked(OCBannerView banner);
}
