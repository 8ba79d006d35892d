package com.welrenex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Blanks the banner while the screen is off and loads a new one when the user is back. */
class BannerScreenReceiver extends BroadcastReceiver {
	private final OCBannerView banner;
	
	BannerScreenReceiver(OCBannerView banner) {
		this.banner = banner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// The banner clients skip about:blank, so blanking reports nothing to listeners.
			banner.currentUrl = OCBannerView.ABOUTBLANK;
			banner.webView.loadUrl(OCBannerView.ABOUTBLANK);
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && banner.visible) {
			banner.loadBannerAd();
		}
	}
}
