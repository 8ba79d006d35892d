package com.welrenex.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does Android's part, which Robolectric records instead of carrying out: one bound OCService
 * handles every started service intent, and started activities are opened on request. Each
 * host is a new app on a new device, talking to the one stand-in ad server.
 */
class AndroidHost implements OCResultReceiver, AdPrefetchListener, OCBannerAdListener {
	/**
	 * Static, so every host in every test shares one server; calls are told apart by deviceId.
	 */
	static AdServer server;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The one service handles all intents, so its state carries across pumps within a host.
	 */
	final OCService service = Robolectric.buildIntentService(OCService.class).create().get();
	final List<Bundle> results = new ArrayList<Bundle>();
	/** What the prefetch and banner listeners were told, e.g. "success 0" or "failed -2". */
	final List<String> heard = new ArrayList<String>();
	final String deviceId;

	AndroidHost() throws Exception {
		if (server == null)
			server = AdServer.start();
		// The SDK's singletons outlive one Robolectric application.
		for (Class<?> type : new Class<?>[] {WelrenexSDK.class, AnalyticsTracker.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			// Cleared so getInstance builds again, with this host's application.
			instance.set(null, null);
		}
		// Binding gets this service's binder, so messages reach the same instance that pump feeds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OCService.class), service.onBind(null));
		// Read from this app's preferences, so a fresh app gives a fresh id.
		deviceId = DeviceInfo.getDeviceId(app);
	}

	/** Starts the SDK with this host registered for results, and authorizes, which binds OCService. */
	WelrenexSDK start() {
		WelrenexSDK sdk = WelrenexSDK.getInstance(app);
		sdk.registerForResults(this);
		sdk.authorize();
		// authorize only starts service intents; they run in pump.
		pump();
		return sdk;
	}

	public void onResultReceived(Bundle bundle) {
		results.add(bundle);
	}

	public void onAdPrefetchSuccess(int adType) {
		heard.add("success " + adType);
	}

	public void onAdPrefetchFailure(int adType) {
		heard.add("failure " + adType);
	}

	public void onBannerLoading(OCBannerView banner) {
		heard.add("loading");
	}

	public void onBannerLoaded(OCBannerView banner) {
		heard.add("loaded");
	}

	public void onBannerFailed(OCBannerView banner, int reason) {
		heard.add("failed " + reason);
	}

	public void onBannerClicked(OCBannerView banner) {
		heard.add("clicked");
	}

	/** Delivers messages and hands every started service intent to the service, until none is left. */
	void pump() {
		// Idle first, so messages already posted are delivered and may start more intents.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			service.onHandleIntent(next);
			// A handled intent may post messages that start further intents, hence the idle inside
			// the loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the activity that was started next, as Android would. */
	<T extends Activity> ActivityController<T> open(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Fails on the wrong activity as well as on none; the intent is used up either way.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started: " + intent);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the terms screen that the eligibility check started, and gives its page's bridge. */
	TermsJavascriptBridge openTerms() {
		// The bridge is the object the page reaches under the name "Android".
		return (TermsJavascriptBridge) shadowOf(webView(open(TermsAndConditionsActivity.class).get().getWindow().getDecorView())).getJavascriptInterface("Android");
	}

	/** The first web view in the tree of root. */
	static WebView webView(View root) {
		// Breadth-first, so the shallowest web view is found first.
		List<View> views = new ArrayList<View>(List.of(root));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof WebView)
				return (WebView) views.get(i);
			if (views.get(i) instanceof ViewGroup)
				for (int child = 0; child < ((ViewGroup) views.get(i)).getChildCount(); child++)
					views.add(((ViewGroup) views.get(i)).getChildAt(child));
		}
		throw new AssertionError("no web view in " + root);
	}

	/** Waits for this device's call to path with the given field names and values. */
	Map<String, String> await(String path, String... namesAndValues) throws InterruptedException {
		Map<String, String> expected = new LinkedHashMap<String, String>();
		// deviceId is always expected, so only this device's call matches; a "deviceId" pair in
		// namesAndValues would replace it.
		expected.put("deviceId", deviceId);
		// Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2)
			expected.put(namesAndValues[i], namesAndValues[i + 1]);
		return server.await(path, expected);
	}

	/** This device's events of that name so far. */
	List<Map<String, String>> events(String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> call : calls("/event"))
			if (name.equals(call.get("name")))
				found.add(call);
		return found;
	}

	/** This device's calls to path so far. */
	List<Map<String, String>> calls(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// The server is shared, so other hosts' calls are left out by deviceId.
		for (Map<String, String> call : server.calls(path))
			if (deviceId.equals(call.get("deviceId")))
				found.add(call);
		return found;
	}
}
