/*
 * Shows the app wall as a WebView fragment built from the arguments "funnelId" and
 * "prefetchedUrl". Without a URL, the fetch runs on AsyncTask's executor and the load is posted
 * back to the main looper, since WebView must be driven from the main thread. A DISPLAY event is
 * logged at view creation on either path.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** Shows the app wall: the prefetched URL, or without one the URL that it fetches itself. */
public class AppWallFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// The background task and the event use the application context rather than the activity.
		final Context context = getActivity().getApplicationContext();
		final String funnelId = getArguments().getString("funnelId");
		String url = getArguments().getString("prefetchedUrl");
		if (url != null)
			webView.loadUrl(url);
		else {
			AsyncTask.execute(new Runnable() {
				public void run() {
					// This network call runs off the main thread. A failed fetch returns an empty
					// Bundle, so fetched is null.
					final String fetched = AdManager.prefetchAppWall(funnelId, context).getString("url");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							webView.loadUrl(fetched);
						}
					});
				}
			});
		}
		// This event is logged when the view is created, before any page has loaded.
		AppWallAd.logAppWallEvent("DISPLAY", null, funnelId, context);
		return webView;
	}
}
