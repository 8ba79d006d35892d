package com.welrenex.android.sdk;

import android.content.Context;

class AnalyticsTracker {
	private static AnalyticsTracker instance;
	private final Context context;
	
	private AnalyticsTracker(Context context) {
		// Keeps the application context, since this singleton outlives the caller that made it.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Only the first caller's context is kept; later ones are ignored.
	 */
	static synchronized AnalyticsTracker getInstance(Context context) {
		if (instance == null)
			instance = new AnalyticsTracker(context);
		return instance;
	}
	
	/** Sets up the repeating check-in from the first start, not only after a reboot. */
	void initialize() {
		RegistrationManager.setRegistrationSchedule(context, false);
	}
}
