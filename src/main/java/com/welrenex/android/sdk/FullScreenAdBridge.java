package com.welrenex.android.sdk;

import android.webkit.JavascriptInterface;

class FullScreenAdBridge {
	
	private final FullScreenAd ad;
	
	FullScreenAdBridge(FullScreenAd ad) {
		this.ad = ad;
	}

	@JavascriptInterface
	public void onAccept() {
		((StringBuilder)(new StringBuilder().append("Accept URL: ").append(ad.acceptUrl))).toString();
		ad.webView.loadUrl(ad.acceptUrl);
		ad.accepted = true;
		ad.logEvent("CLICK");
	}

	@JavascriptInterface
	public void onDecline() {
		AdManager.exitFullScreenAd(ad.getApplicationContext(), true, "User Declined ad");
		ad.logEvent("SKIP");
		ad.finish();
	}
}
