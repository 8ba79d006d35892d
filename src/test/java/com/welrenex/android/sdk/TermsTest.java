/*
 * Tests authorize and the terms screen against the server's eligibility answers. A new device gets
 * 1 and the terms screen for version 2.1, and an unreachable server gives -1 and no screen. Accept
 * and decline are posted with the screen's funnelId, and they turn later answers into 2 and 0. The
 * screen loads the versioned terms page and logs EULA_REVIEW. Once loading finishes, it shows the
 * page, hides the progress view and takes the page title.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServer;

import org.junit.Test;

public class TermsTest extends SdkTestBase {
	@Test
	public void authorizeReportsEligibilityAndOpensTermsForNewDevice() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start();
		// Results arrive in order: two status messages, then the eligibility answer.
		assertEquals("Authorizing...", host.results.get(0).getString("status"));
		assertEquals("Binding.", host.results.get(1).getString("status"));
		assertEquals(1, host.results.get(2).getInt("response"));
		assertEquals("Please review and accept the terms.", host.results.get(2).getString("eligibility_body"));
		Intent terms = shadowOf(host.app).getNextStartedActivity();
		assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
		// termsVersion comes from the server's eligibility answer, and funnelId is later sent with
		// the screen's events.
		assertEquals("2.1", terms.getStringExtra("termsVersion"));
		assertNotNull(terms.getStringExtra("funnelId"));
	}

	@Test
	public void authorizeWithoutServerReportsMinusOne() throws Exception {
		AndroidHost host = new AndroidHost();
		// server is a shared static field, so it is restarted in finally even if start throws, and
		// later tests still have it.
		AndroidHost.server.stop();
		try {
			host.start();
		} finally {
			AndroidHost.server = AdServer.start();
		}
		assertEquals(-1, host.results.get(2).getInt("response"));
		// The failed connection is reported as -1, with the exception text in eligibility_body.
		assertTrue(host.results.get(2).getString("eligibility_body").contains("Connection refused"));
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void termsScreenLoadsVersionLogsReviewAndShowsPageWhenFinished() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start();
		String funnelId = shadowOf(host.app).peekNextStartedActivity().getStringExtra("funnelId");
		Activity activity = host.open(TermsAndConditionsActivity.class).get();
		WebView webView = AndroidHost.webView(activity.getWindow().getDecorView());
		// The progress view is taken as the second child of the web view's parent, so this check
		// depends on the layout order.
		View progress = ((ViewGroup) webView.getParent()).getChildAt(1);
		assertEquals("http://localhost:18723/terms?version=2.1", shadowOf(webView).getLastLoadedUrl());
		host.await("/event", "name", "UserActivationStep", "funnelStep", "EULA_REVIEW", "funnelId", funnelId);
		// The page stays invisible until loading finishes.
		assertEquals(View.INVISIBLE, webView.getVisibility());

		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Terms v2.1");
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("Terms v2.1", activity.getTitle());
	}

	@Test
	public void acceptRegistersAndMakesDeviceEligible() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		TermsJavascriptBridge bridge = host.openTerms();
		bridge.acceptTermsAndConditions();
		// The bridge sets RESULT_OK and finishes before any pump; the server calls come only after
		// it.
		assertEquals(Activity.RESULT_OK, shadowOf(bridge.activity).getResultCode());
		assertTrue(bridge.activity.isFinishing());
		host.results.clear();
		host.pump();
		host.await("/terms/accept", "funnelId", bridge.activity.funnelId);
		// The 1 here is the server's status for /terms/accept, passed on as the response.
		assertEquals(1, host.results.get(0).getInt("response"));
		host.await("/register", "status", "1");

		host.results.clear();
		sdk.authorize();
		host.pump();
		// The server now answers eligibility 2, and an eligible device is not sent to the terms
		// screen.
		assertEquals(2, host.results.get(2).getInt("response"));
		assertNull(shadowOf(host.app).getNextStartedActivity());

		// The page may also name the types that the user accepted.
		Intent terms = new Intent(host.app, TermsAndConditionsActivity.class).putExtra("termsVersion", "2.1")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shadowOf(host.app).clearNextStartedActivities();
		host.app.startActivity(terms);
		host.openTerms().acceptTermsAndConditions("email,sms");
		host.pump();
		host.await("/terms/accept", "acceptedTypes", "email,sms");
	}

	@Test
	public void declineIsReportedAndMakesDeviceIneligible() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		TermsJavascriptBridge bridge = host.openTerms();
		bridge.declineTermsAndConditions();
		assertTrue(bridge.activity.isFinishing());
		host.results.clear();
		host.pump();
		host.await("/terms/decline", "funnelId", bridge.activity.funnelId);
		assertEquals(1, host.results.get(0).getInt("response"));

		host.results.clear();
		sdk.authorize();
		host.pump();
		// A declined device gets eligibility 0.
		assertEquals(0, host.results.get(2).getInt("response"));
	}
}
