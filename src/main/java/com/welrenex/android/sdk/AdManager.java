/*
 * Fetches full-screen and app-wall ad data from the ad server, starts the activities that show
 * them, and reports to OCService how each ad was left. Each server call here sends only the funnel
 * ID as its own field, and ApiClient adds the rest. The exit ad and the wall use data handed in by
 * the caller when there is some. Otherwise they fetch it inline on the calling thread.
 */
package com.welrenex.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrenex.android.sdk.exception.APIException;

import java.util.HashMap;
import java.util.Map;

class AdManager {
	/** The /exitad answer; a failed call gives a Bundle with only "error". */
	static Bundle prefetchExitAd(Context context, String funnelId) {
		try {
			return ApiClient.post(context, "/exitad", funnel(funnelId));
		}
		catch (APIException e) {
			// Turning the failure into a Bundle lets exitAd treat prefetched and fresh answers
			// alike, because the "error" key is what it checks for.
			Bundle failed = new Bundle();
			failed.putString("error", e.getMessage());
			return failed;
		}
	}
	
	/** The /appwall/prefetch answer; a failed call gives an empty Bundle. */
	static Bundle prefetchAppWall(String funnelId, Context context) {
		try {
			return ApiClient.post(context, "/appwall/prefetch", funnel(funnelId));
		}
		catch (APIException e) {
			// With an empty Bundle, getString("url") in showAppWall gives null.
			e.printStackTrace();
			return new Bundle();
		}
	}
	
	/**
	 * When data is null, the server call runs on the caller's thread. A prefetched Bundle that
	 * holds "error" throws here just as a fresh failure does.
	 */
	static void exitAd(Context context, PendingIntent nextIntent, String funnelId, Bundle data) throws APIException {
		if (data == null)
			data = prefetchExitAd(context, funnelId);
		if (data.containsKey("error"))
			throw new APIException(data.getString("error"));
		Intent intent = new Intent(context, FullScreenAd.class);
		// The context may not be an activity, and Android needs NEW_TASK to start an activity from
		// any other context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(data);
		// The funnel ID and next intent are put after the answer's extras, so they replace any
		// answer keys with the same names.
		intent.putExtra("funnelId", funnelId);
		intent.putExtra("nextIntent", nextIntent);
		context.startActivity(intent);
	}
	
	static void showAppWall(Context context, String funnelId, String url) {
		if (url == null)
			url = prefetchAppWall(funnelId, context).getString("url");
		Intent intent = new Intent(context, AppWallAd.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("funnelId", funnelId);
		intent.putExtra("prefetchedUrl", url);
		context.startActivity(intent);
	}
	
	static void exitFullScreenAd(Context context, boolean result, String reason) {
		sendExitStatus(context, result, reason, "Full Screen Ad");
	}
	
	static void exitAppWall(Context context, boolean result, String reason) {
		sendExitStatus(context, result, reason, "App Wall");
	}
	
	/**
	 * The adType strings "Full Screen Ad" and "App Wall" travel to OCService as the "adtype"
	 * extra.
	 */
	private static void sendExitStatus(Context context, boolean result, String reason, String adType) {
		Intent intent = new Intent(context, OCService.class);
		intent.setAction("SEND_EXIT_AD_STATUS");
		intent.putExtra("success", result);
		intent.putExtra("reason", reason);
		intent.putExtra("adtype", adType);
		context.startService(intent);
	}
	
	private static Map<String, String> funnel(String funnelId) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("funnelId", funnelId);
		return fields;
	}
}
