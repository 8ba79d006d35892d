/*
 * Holds one shared EventLogger behind a lazily created singleton, and the context argument is not
 * stored.
 */
package com.welrenex.android.sdk;

import android.content.Context;

class AnalyticsLogger {
	private static AnalyticsLogger instance;
	private final EventLogger eventLogger = new EventLogger();
	
	/**
	 * Synchronized so that two first calls arriving together still create only one instance.
	 */
	static synchronized AnalyticsLogger getInstance(Context context) {
		if (instance == null)
			instance = new AnalyticsLogger();
		return instance;
	}
	
	EventLogger getEventLogger() {
		return eventLogger;
	}
}
