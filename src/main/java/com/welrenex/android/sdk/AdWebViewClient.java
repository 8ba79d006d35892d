/*
 * Reuses the terms web client for the full-screen ad, so the ad's webView stays hidden behind the
 * progress bar until its page finishes.
 */
package com.welrenex.android.sdk;

import android.widget.ProgressBar;

class AdWebViewClient extends TermsWebViewClient {
	AdWebViewClient(FullScreenAd ad, ProgressBar progress) {
		super(ad, ad.webView, progress);
	}
}
