/*
 * Drives OCBannerView directly. A banner shown in a Robolectric activity sizes its WebView by
 * screen density. It loads a banner URL for the app's config and device each time it becomes
 * visible or is asked. It loads ABOUTBLANK when it is hidden or the screen goes off. Page start,
 * progress, errors and taps reach its listener, but not for the blank page. The tests read the
 * last loaded URL through the web view's shadow and call the WebViewClient and WebChromeClient
 * callbacks by hand.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class BannerTest extends SdkTestBase {
	static String loaded(OCBannerView banner) {
		return shadowOf(banner.webView).getLastLoadedUrl();
	}

	/** A banner with the host as its listener, loaded and shown in an activity. */
	static OCBannerView shown(AndroidHost host) {
		OCBannerView banner = new OCBannerView(host.app);
		banner.setOCBannerAdListener(host);
		banner.loadBannerAd();
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(banner);
		// Calling the visibility hook by hand puts the banner in its shown state, which each test
		// below starts from.
		banner.onWindowVisibilityChanged(View.VISIBLE);
		return banner;
	}

	static void assertBanner(AndroidHost host, String url) {
		// Only the part up to funnelId= is fixed, so two loads differ in whatever follows it.
		assertTrue(url, url.startsWith("http://localhost:18723/banner?configId=example-app&deviceId=" + host.deviceId + "&funnelId="));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void bannerSizedByDensityLoadsWhenShownAndBlanksWhenHidden() throws Exception {
		AndroidHost host = new AndroidHost();
		OCBannerView banner = shown(host);
		// 480 by 75 pixels is 320 by 50 dp at the hdpi scale of 1.5.
		assertEquals(480, banner.webView.getLayoutParams().width);
		assertEquals(75, banner.webView.getLayoutParams().height);
		String first = loaded(banner);
		assertBanner(host, first);
		banner.onWindowVisibilityChanged(View.GONE);
		assertEquals(OCBannerView.ABOUTBLANK, loaded(banner));
		banner.onWindowVisibilityChanged(View.VISIBLE);
		String second = loaded(banner);
		assertBanner(host, second);
		assertNotEquals(first, second);
		// The host asks a banner that shows for a new ad.
		banner.loadBannerAd();
		assertBanner(host, loaded(banner));
		assertNotEquals(second, loaded(banner));
	}

	@Test
	public void listenerHearsBannerPageButNotBlankPage() throws Exception {
		AndroidHost host = new AndroidHost();
		OCBannerView banner = shown(host);
		WebView webView = banner.webView;
		WebViewClient client = shadowOf(webView).getWebViewClient();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		client.onPageStarted(webView, loaded(banner), null);
		chrome.onProgressChanged(webView, 100);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and the listener hears that code unchanged.
		client.onReceivedError(webView, -2, "host lookup", loaded(banner));
		// Returning true means the banner handles the link itself: it starts an ACTION_VIEW
		// activity instead of loading the link in the web view.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/offer"));
		assertEquals(List.of("loading", "loaded", "failed -2", "clicked"), host.heard);
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/offer", opened.getDataString());

		host.heard.clear();
		banner.onWindowVisibilityChanged(View.GONE);
		// Once the banner is hidden, the same three callbacks for ABOUTBLANK must reach no
		// listener.
		client.onPageStarted(webView, OCBannerView.ABOUTBLANK, null);
		chrome.onProgressChanged(webView, 100);
		client.onReceivedError(webView, -2, "host lookup", OCBannerView.ABOUTBLANK);
		assertTrue(host.heard.isEmpty());
	}

	@Test
	public void screenOffBlanksUserPresentReloadsAndDestroyLetsGo() throws Exception {
		AndroidHost host = new AndroidHost();
		OCBannerView banner = shown(host);
		String first = loaded(banner);
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts are delivered on the main looper, so the looper must be idled before the
		// banner has reacted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OCBannerView.ABOUTBLANK, loaded(banner));
		// currentUrl must follow the blank page too, not only the web view.
		assertEquals(OCBannerView.ABOUTBLANK, banner.currentUrl);
		host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertBanner(host, loaded(banner));
		assertNotEquals(first, loaded(banner));

		banner.destroy();
		// After destroy, the screen receiver must be unregistered, the listeners dropped and the
		// child views removed.
		assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof BannerScreenReceiver));
		assertTrue(banner.listeners.isEmpty());
		assertEquals(0, banner.getChildCount());
	}
}
