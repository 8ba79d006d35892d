/*
 * Sends analytics events to /event as the caller's fields plus a "name" of AdEvent, AppInstall or
 * AppLaunch, posted on AsyncTask's executor. The static helpers reach the single instance through
 * AnalyticsLogger.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.welrenex.android.sdk.exception.APIException;

import java.util.HashMap;
import java.util.Map;

class EventLogger {
	/**
	 * Posts the event off the main thread; a failed post is only printed, since reporting it would
	 * log another event.
	 */
	void logEvent(final Context context, String name, Map data) {
		// The copy is taken before going off-thread, so later changes to data do not reach the
		// post, and adding "name" leaves the caller's map as it was.
		final Map<String, String> fields = new HashMap<String, String>(data);
		// Put after the copy, so it replaces any "name" key the caller supplied.
		fields.put("name", name);
		AsyncTask.execute(new Runnable() {
			public void run() {
				try {
					ApiClient.post(context, "/event", fields);
				}
				catch (APIException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	static void logEvent(EventData data, Context context) {
		AnalyticsLogger.getInstance(context).getEventLogger().logEvent(context, "AdEvent", data);
	}
	
	/**
	 * Behaves exactly like logEvent, and every ad event goes out as an "AdEvent".
	 */
	static void recordEvent(EventData data, Context context) {
		logEvent(data, context);
	}
	
	static void logAppInstall(Context context) {
		AnalyticsLogger.getInstance(context).getEventLogger().logEvent(context, "AppInstall", new HashMap());
	}
	
	static void logAppLaunch(Context context) {
		AnalyticsLogger.getInstance(context).getEventLogger().logEvent(context, "AppLaunch", new HashMap());
	}
}
