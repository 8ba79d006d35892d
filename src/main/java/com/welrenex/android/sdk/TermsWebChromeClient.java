/*
 * Copies each page title the web view receives into the activity's title, and AdWebChromeClient
 * reuses it for the full-screen ad.
 */
package com.welrenex.android.sdk;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TermsWebChromeClient extends WebChromeClient {
	private final Activity activity;
	
	TermsWebChromeClient(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.setTitle(title);
	}
}
