/*
 * Robolectric tests of the app wall through a full SDK host. They cover prefetching and clearing,
 * the wall activity showing a prefetched or server-fetched URL, exit reporting on back press, and
 * the embeddable fragment. Each test builds a fresh AndroidHost and calls pump after each SDK
 * action, so queued service intents and main-looper messages have run before asserting.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppWallTest extends SdkTestBase {
	/**
	 * The wall URL the test server is expected to give, completed by the device ID.
	 */
	static final String WALL = "http://localhost:18723/wall?deviceId=";

	@Test
	public void prefetchIsKeptUntilClearedAndFailsAfterDecline() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		// The host is the prefetch listener, so what it hears lands in host.heard.
		sdk.prefetchAppWall(host);
		host.pump();
		assertTrue(sdk.isAppWallPrefetched());
		sdk.clearAppWallPrefetched();
		assertFalse(sdk.isAppWallPrefetched());

		// After the user declines the terms, the next wall prefetch is expected to fail.
		host.openTerms().declineTermsAndConditions();
		host.pump();
		sdk.prefetchAppWall(host);
		host.pump();
		// Both reports carry ad type 1, so exactly one success and then one failure were heard.
		assertEquals(List.of("success 1", "failure 1"), host.heard);
	}

	@Test
	public void wallShowsPrefetchedOrFetchedUrlAndBackExits() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		// Activities started during start-up are cleared, so open finds the wall as the next one.
		shadowOf(host.app).clearNextStartedActivities();
		sdk.prefetchAppWall(host);
		host.pump();
		String url = sdk.appWallPrefetchedUrl;
		sdk.showAppWallAd();
		host.pump();
		ActivityController<AppWallAd> shown = host.open(AppWallAd.class);
		AppWallAd wall = shown.get();
		// Showing the wall uses up the prefetch.
		assertFalse(sdk.isAppWallPrefetched());
		assertEquals(url, shadowOf(AndroidHost.webView(wall.getWindow().getDecorView())).getLastLoadedUrl());
		// The DISPLAY event must carry the same funnel ID the wall activity was started with.
		host.await("/event", "name", "AdEvent", "action", "DISPLAY", "funnelId", wall.getIntent().getStringExtra("funnelId"));
		// Rotated: the restored wall is the only one.
		wall = shown.recreate().get();
		// The container with id 1 holds one child after recreation, so restoring does not add a
		// second wall.
		assertEquals(1, ((ViewGroup) wall.findViewById(1)).getChildCount());

		wall.onBackPressed();
		assertTrue(wall.isFinishing());
		// A back press logs an ABORT event with the user-exit remark.
		host.await("/event", "action", "ABORT", "remark", "Back button pressed by user.");
		host.pump();
		// The last result is the exit status that OCService passed back to the registered
		// receiver.
		Bundle status = host.results.get(host.results.size() - 1);
		assertEquals("User Exit", status.getString("reason"));
		assertEquals("App Wall", status.getString("adtype"));

		// Without a prefetch the service fetches the wall's URL.
		sdk.showAppWallAd();
		host.pump();
		// With no prefetch, the URL the wall loads is the one the server gives this device.
		assertEquals(WALL + host.deviceId, shadowOf(AndroidHost.webView(host.open(AppWallAd.class).get().getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void hostFragmentUsesPrefetchOnceThenFetchesItsOwn() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		sdk.prefetchAppWall(host);
		host.pump();
		String url = sdk.appWallPrefetchedUrl;
		Fragment first = sdk.getAppWallFragment();
		Fragment second = sdk.getAppWallFragment();
		// The first fragment took the prefetched URL, so the second gets none and must fetch its
		// own.
		assertNull(second.getArguments().getString("prefetchedUrl"));
		// Each fragment gets its own funnel ID.
		assertNotEquals(first.getArguments().getString("funnelId"), second.getArguments().getString("funnelId"));

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).add(android.R.id.content, second).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(url, shadowOf(AndroidHost.webView(first.getView())).getLastLoadedUrl());
		WebView fetching = AndroidHost.webView(second.getView());
		// Polls for up to 200 × 50 ms = 10 s while the background fetch runs. Idling the main
		// looper each time lets the posted load run.
		for (int tries = 0; tries < 200 && shadowOf(fetching).getLastLoadedUrl() == null; tries++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(WALL + host.deviceId, shadowOf(fetching).getLastLoadedUrl());
		// The fetching fragment still logs DISPLAY under its own funnel ID.
		host.await("/event", "action", "DISPLAY", "funnelId", second.getArguments().getString("funnelId"));
	}
}
