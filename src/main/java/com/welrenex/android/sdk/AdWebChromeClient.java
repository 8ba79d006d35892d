/*
 * Gives the full-screen ad the terms screen's title handling, so the page title becomes the
 * activity title.
 */
package com.welrenex.android.sdk;

class AdWebChromeClient extends TermsWebChromeClient {
	AdWebChromeClient(FullScreenAd ad) {
		super(ad);
	}
}
