/*
 * Reports the banner as loaded once its page reaches full progress, and ignores the about:blank
 * page shown while the banner is blanked.
 */
package com.welrenex.android.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BannerWebChromeClient extends WebChromeClient {
	private final OCBannerView banner;
	
	BannerWebChromeClient(OCBannerView banner) {
		this.banner = banner;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 100 is WebView's full-progress value, so this fires at the end of each non-blank load.
		if (newProgress == 100 && !OCBannerView.ABOUTBLANK.equals(view.getUrl()))
			OCBannerView.notifyBannerLoaded(banner, banner);
	}
}
