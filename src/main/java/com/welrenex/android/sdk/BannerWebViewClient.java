package com.welrenex.android.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Tells the banner's listeners what its page does; about:blank is no banner and tells nothing. */
class BannerWebViewClient extends WebViewClient {
	private final OCBannerView banner;
	
	BannerWebViewClient(OCBannerView banner) {
		this.banner = banner;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!OCBannerView.ABOUTBLANK.equals(url))
			OCBannerView.notifyBannerLoading(banner, banner);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (!OCBannerView.ABOUTBLANK.equals(failingUrl))
			OCBannerView.notifyBannerFailed(banner, banner, errorCode);
	}
	
	/** A tap that navigates opens its URL outside the banner. */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// False lets about:blank load inside the banner itself.
		if (OCBannerView.ABOUTBLANK.equals(url))
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the view intent start even when banner.context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		banner.context.startActivity(intent);
		// Reported after the intent starts; if no app can open the URL, startActivity throws first
		// and nothing is reported.
		OCBannerView.notifyBannerClicked(banner, banner);
		return true;
	}
}
