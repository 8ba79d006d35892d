package com.welrenex.android.sdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** Keeps the web view hidden behind the spinner until its page has finished. */
class TermsWebViewClient extends WebViewClient {
	private final WebView webView;
	private final ProgressBar progress;
	
	/**
	 * activity is taken but not kept.
	 */
	TermsWebViewClient(Activity activity, WebView webView, ProgressBar progress) {
		this.webView = webView;
		this.progress = progress;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs for every finished page, so later navigations keep the view shown.
		progress.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}
}
