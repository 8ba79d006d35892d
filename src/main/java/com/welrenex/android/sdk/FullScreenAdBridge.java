package com.welrenex.android.sdk;

import android.webkit.JavascriptInterface;

class FullScreenAdBridge {
	
	private final FullScreenAd ad;
	
	FullScreenAdBridge(FullScreenAd ad) {
		this.ad = ad;
	}

	@JavascriptInterface
	public void onAccept() {
		// The page calls in on the bridge's thread; the web view may be used only on the UI thread.
		ad.runOnUiThread(new Runnable() {
			public void run() {
				ad.webView.loadUrl(ad.acceptUrl);
			}
		});
		// Set at once rather than on the UI thread, so the next onResume finishes the ad.
		ad.accepted = true;
		ad.logEvent("CLICK");
	}

	@JavascriptInterface
	public void onDecline() {
		// The exit is reported before SKIP is logged and the ad closes.
		AdManager.exitFullScreenAd(ad.getApplicationContext(), true, "User Declined ad");
		ad.logEvent("SKIP");
		ad.finish();
	}
}
