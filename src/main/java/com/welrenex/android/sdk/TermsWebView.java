/*
 * A WebView subclass that adds nothing beyond the plain constructor.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.webkit.WebView;

class TermsWebView extends WebView {
	TermsWebView(Context context) {
		super(context);
	}
}
