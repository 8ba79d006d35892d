/*
 * Checks start-up reporting. AppInstall is logged only on the first start and AppLaunch on each
 * start. reportError posts an Error event with the exception class and message. Service messages
 * reach only receivers that are still registered.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdkStartTest extends SdkTestBase {
	@Test
	public void firstStartLogsInstallOnceAndEveryStartLogsLaunch() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK.getInstance(host.app);
		host.pump();
		host.await("/event", "name", "AppLaunch");
		assertEquals(1, host.events("AppInstall").size());

		// The app's next process: a new SDK instance, the same preferences.
		AndroidHost next = new AndroidHost();
		WelrenexSDK.getInstance(next.app);
		next.pump();
		// Polls up to 200 times at 50 ms, so ten seconds, for the second launch event.
		for (int tries = 0; tries < 200 && next.events("AppLaunch").size() < 2; tries++)
			Thread.sleep(50);
		assertEquals(2, next.events("AppLaunch").size());
		assertEquals(1, next.events("AppInstall").size());
	}

	@Test
	public void reportErrorPostsErrorEvent() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK.reportError(host.app, new IllegalStateException("ad slot missing"));
		host.await("/event", "name", "Error", "errorCode", "IllegalStateException", "errorMessage", "ad slot missing");
	}

	@Test
	public void serviceMessagesReachRegisteredReceiversOnly() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = host.start();
		assertEquals(1, host.service.clients.size());
		// Index 2 is the eligibility answer, which is 1 for a new device.
		assertEquals(1, host.results.get(2).getInt("response"));

		sdk.unregisterForResults(host);
		host.results.clear();
		sdk.authorize();
		host.pump();
		assertTrue(host.results.isEmpty());
	}
}
