/*
 * Runs one long session through the SDK as an embedding app would, printing each step and what the
 * callbacks hear instead of asserting. The steps are authorize and terms, the banner's show and
 * hide cycle, boot and the check-in alarm, and a prefetched full-screen ad that is accepted. They
 * continue with a fetched ad that is declined, the app wall, and a declined second terms screen
 * followed by a full-screen ad with none to show. HostActivity plays the app and run drives it,
 * with pump between steps.
 */
package com.welrenex.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An app that embeds the SDK, run under Robolectric against the stand-in ad server: it prints what
 * comes back at each step. AndroidHost does Android's part; the taps are a person's.
 */
public class ExampleApp extends SdkTestBase {
	public static class HostActivity extends Activity implements OCResultReceiver, AdPrefetchListener, OCBannerAdListener {
		WelrenexSDK sdk;
		OCBannerView banner;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sdk = WelrenexSDK.getInstance(this);
			// registerForResults comes before authorize so that the authorize statuses reach
			// onResultReceived. The banner likewise gets its listener before loadBannerAd.
			sdk.registerForResults(this);
			banner = new OCBannerView(this);
			banner.setOCBannerAdListener(this);
			banner.loadBannerAd();
			setContentView(banner);
			sdk.authorize();
		}

		public void onResultReceived(Bundle bundle) {
			say("result " + bundle);
		}

		public void onAdPrefetchSuccess(int adType) {
			say("prefetch succeeded, type " + adType);
		}

		public void onAdPrefetchFailure(int adType) {
			say("prefetch failed, type " + adType);
		}

		public void onBannerLoading(OCBannerView banner) {
			say("banner loading");
		}

		public void onBannerLoaded(OCBannerView banner) {
			say("banner loaded");
		}

		public void onBannerFailed(OCBannerView banner, int reason) {
			say("banner failed " + reason);
		}

		public void onBannerClicked(OCBannerView banner) {
			say("banner clicked");
		}
	}

	static void say(String line) {
		System.out.println("example: " + line);
	}

	static String url(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void run() throws Exception {
		AndroidHost android = new AndroidHost();
		say("-- start and authorize");
		// setup runs onCreate, so the SDK starts, the banner is created and authorize is called
		// here.
		HostActivity app = Robolectric.buildActivity(HostActivity.class).setup().get();
		android.pump();

		say("-- terms: the user accepts");
		// A new device is sent to the terms screen at authorize, so openTerms has a screen to
		// take.
		TermsJavascriptBridge terms = android.openTerms();
		say("terms page " + url(AndroidHost.webView(terms.activity.getWindow().getDecorView())));
		terms.acceptTermsAndConditions();
		android.pump();

		say("-- banner: its window shows, the page loads, the user taps it; hidden, shown again, then the app asks for a new one");
		View window = app.getWindow().getDecorView();
		WebView bannerView = app.banner.webView;
		// Dispatching on the decor view reaches the banner's own visibility hook, as a real window
		// change would.
		window.dispatchWindowVisibilityChanged(View.VISIBLE);
		say("banner page " + url(bannerView));
		shadowOf(bannerView).getWebViewClient().onPageStarted(bannerView, url(bannerView), null);
		shadowOf(bannerView).getWebChromeClient().onProgressChanged(bannerView, 100);
		// The tap leaves as an ACTION_VIEW activity, which the next line reads back.
		shadowOf(bannerView).getWebViewClient().shouldOverrideUrlLoading(bannerView, "https://example.com/offer");
		say("opened " + shadowOf(android.app).getNextStartedActivity().getDataString());
		window.dispatchWindowVisibilityChanged(View.GONE);
		say("hidden: " + url(bannerView));
		window.dispatchWindowVisibilityChanged(View.VISIBLE);
		say("shown: " + url(bannerView));
		// Asked while it is shown, the banner loads a fresh URL at once.
		app.banner.loadBannerAd();
		say("the app asks for a new banner: " + url(bannerView));

		say("-- background: boot, then the check-in alarm");
		android.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		android.pump();
		ShadowAlarmManager alarms = shadowOf(android.app.getSystemService(android.app.AlarmManager.class));
		say("alarm every " + alarms.peekNextScheduledAlarm().interval + " ms");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		android.pump();

		say("-- full-screen ad: prefetch, show with a next intent, the user accepts");
		// This next intent reopens HostActivity once the ad ends.
		PendingIntent next = PendingIntent.getActivity(app, 0, new Intent(app, HostActivity.class), PendingIntent.FLAG_IMMUTABLE);
		app.sdk.prefetchFullScreenAd(app);
		android.pump();
		app.sdk.showFullScreenAd(next);
		android.pump();
		ActivityController<FullScreenAd> ad = android.open(FullScreenAd.class);
		say("ad page " + url(ad.get().webView));
		((FullScreenAdBridge) shadowOf(ad.get().webView).getJavascriptInterface("Android")).onAccept();
		say("accepted, page " + url(ad.get().webView));
		// A pause and resume end the accepted ad and start the next intent.
		ad.pause().resume();
		say("ad finished; next intent opened " + shadowOf(android.app).getNextStartedActivity().getComponent().getShortClassName());

		say("-- full-screen ad fetched by the service; the user declines");
		// Clearing the prefetched ad makes showFullScreenAd fetch a new one instead of showing a
		// cached one.
		app.sdk.clearInterstitialPrefetched();
		app.sdk.showFullScreenAd();
		android.pump();
		FullScreenAd declined = android.open(FullScreenAd.class).get();
		say("ad page " + url(declined.webView));
		((FullScreenAdBridge) shadowOf(declined.webView).getJavascriptInterface("Android")).onDecline();
		android.pump();

		say("-- app wall: prefetch, show, back");
		app.sdk.prefetchAppWall(app);
		android.pump();
		app.sdk.showAppWallAd();
		android.pump();
		AppWallAd wall = android.open(AppWallAd.class).get();
		say("wall page " + url(AndroidHost.webView(wall.getWindow().getDecorView())));
		wall.onBackPressed();
		android.pump();

		say("-- a mistake: decline on a second terms screen, then a full-screen ad with none to show");
		// The user declines these terms, so the server then answers this device's ad requests with
		// an error.
		android.app.startActivity(new Intent(android.app, TermsAndConditionsActivity.class)
				.putExtra("termsVersion", "2.1").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		android.openTerms().declineTermsAndConditions();
		android.pump();
		app.sdk.clearInterstitialPrefetched();
		// With no ad to show, showFullScreenAd(next) starts the next intent straight away, and the
		// last line prints it.
		app.sdk.showFullScreenAd(next);
		android.pump();
		say("next intent opened " + shadowOf(android.app).getNextStartedActivity().getComponent().getShortClassName());
	}
}
