/*
 * Tests the full-screen ad. A prefetch is cached and reported until it is cleared, and it fails
 * once the device has declined the terms. A shown ad loads the server's url and posts a DISPLAY
 * event. On accept it loads onAcceptUrl, then at the next resume it finishes and starts the
 * caller's next intent. Decline and back each end with a result bundle, and decline also with an
 * event. With no ad, the next intent starts at once and a DEFER event goes out.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FullScreenAdTest extends SdkTestBase {
	@Test
	public void prefetchIsCachedUntilClearedAndFailsAfterDecline() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		sdk.prefetchFullScreenAd(host);
		host.pump();
		assertTrue(sdk.isInterstitialPrefetched());
		sdk.prefetchFullScreenAd(host);
		// A second prefetch while one is cached starts no service, yet it still reports success;
		// both successes name ad type 0.
		assertNull(shadowOf(host.app).peekNextStartedService());
		assertEquals(List.of("success 0", "success 0"), host.heard);
		sdk.clearInterstitialPrefetched();
		assertFalse(sdk.isInterstitialPrefetched());

		host.openTerms().declineTermsAndConditions();
		host.pump();
		sdk.prefetchFullScreenAd(host);
		host.pump();
		// After the decline, the server answers /exitad with an error, so the third callback is a
		// failure.
		assertEquals("failure 0", host.heard.get(2));
	}

	@Test
	public void prefetchedAdShowsAndAcceptEndsAtNextResumeSendingNextIntent() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		sdk.prefetchFullScreenAd(host);
		host.pump();
		// interstitialData holds the server's answer, so the event and page checks below compare
		// against its fields.
		Bundle ad = sdk.interstitialData;
		shadowOf(host.app).clearNextStartedActivities();
		sdk.showFullScreenAd(PendingIntent.getActivity(host.app, 0, new Intent("example.NEXT"), PendingIntent.FLAG_IMMUTABLE));
		host.pump();
		ActivityController<FullScreenAd> controller = host.open(FullScreenAd.class);
		WebView webView = controller.get().webView;
		assertEquals(ad.getString("url"), shadowOf(webView).getLastLoadedUrl());
		// campaignTypeId is 4 because the server sends 4 for every ad; the other fields must pass
		// through unchanged.
		host.await("/event", "name", "AdEvent", "action", "DISPLAY", "adId", String.valueOf(ad.getInt("adId")),
				"campaignTypeId", "4", "advertiserName", ad.getString("advertiserName"), "campaignName", ad.getString("campaignName"),
				"advertiserId", ad.getString("advertiserId"), "campaignId", ad.getString("campaignId"));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, ad.getString("url"));
		// The web view must be visible once its page has finished.
		assertEquals(View.VISIBLE, webView.getVisibility());

		// The page calls the bridge on its own thread; the web view loads only on the UI thread.
		Thread page = new Thread(((FullScreenAdBridge) shadowOf(webView).getJavascriptInterface("Android"))::onAccept);
		page.start();
		page.join();
		// Until the main looper runs, the bridge call has not reached the web view, so the ad URL
		// is still the last one loaded.
		assertEquals(ad.getString("url"), shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad.getString("onAcceptUrl"), shadowOf(webView).getLastLoadedUrl());
		host.await("/event", "action", "CLICK");
		// An accepted ad ends at the resume after a pause.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
		assertEquals("example.NEXT", shadowOf(host.app).getNextStartedActivity().getAction());
	}

	@Test
	public void fetchedAdDeclineAndBackSendExitStatus() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		shadowOf(host.app).clearNextStartedActivities();
		sdk.showFullScreenAd();
		host.pump();
		FullScreenAd screen = host.open(FullScreenAd.class).get();
		// Without a prefetch, the ad is fetched at show time, and its page is the server's /ad
		// page.
		assertTrue(shadowOf(screen.webView).getLastLoadedUrl().startsWith("http://localhost:18723/ad?id="));
		((FullScreenAdBridge) shadowOf(screen.webView).getJavascriptInterface("Android")).onDecline();
		// Decline finishes the screen at once, before any pump.
		assertTrue(screen.isFinishing());
		host.await("/event", "action", "SKIP");
		host.pump();
		Bundle status = host.results.get(host.results.size() - 1);
		// The exit status is a response of 6, and its reason names how the user left: by decline
		// here, by back below.
		assertEquals(6, status.getInt("response"));
		assertTrue(status.getBoolean("result"));
		assertEquals("User Declined ad", status.getString("reason"));
		assertEquals("Full Screen Ad", status.getString("adtype"));

		sdk.showFullScreenAd();
		host.pump();
		host.open(FullScreenAd.class).get().onBackPressed();
		host.pump();
		assertEquals("User Control Exit", host.results.get(host.results.size() - 1).getString("reason"));
	}

	@Test
	public void noAdToShowIsDeferred() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		host.openTerms().declineTermsAndConditions();
		host.pump();
		sdk.showFullScreenAd(PendingIntent.getActivity(host.app, 0, new Intent("example.NEXT"), PendingIntent.FLAG_IMMUTABLE));
		host.pump();
		// The caller's next intent starts even though no ad was shown.
		assertEquals("example.NEXT", shadowOf(host.app).getNextStartedActivity().getAction());
		host.await("/event", "action", "DEFER", "campaignTypeId", "4");
		Bundle status = host.results.get(host.results.size() - 1);
		assertFalse(status.getBoolean("result"));
		// The reason is the server's error text with Error: in front.
		assertEquals("Error: No ad for this device.", status.getString("reason"));
	}
}
