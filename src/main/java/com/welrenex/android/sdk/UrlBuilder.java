package com.welrenex.android.sdk;

import android.content.Context;

/** Builds the ad server's page URLs; the constructor keeps the application context for them. */
class UrlBuilder {
	/**
	 * Static, so one constructor call must come before build; until then context is null.
	 */
	private static Context context;
	
	UrlBuilder(Context context) {
		UrlBuilder.context = context.getApplicationContext();
	}
	
	/**
	 * funnelId and version go in unencoded, so they must already be safe in a URL.
	 */
	static String build(String funnelId) {
		return ConfigReader.getValue("serverurl") + "/banner?configId=" + ConfigReader.getConfigId(context)
				+ "&deviceId=" + DeviceInfo.getDeviceId(context) + "&funnelId=" + funnelId;
	}
	
	static String getTermsUrl(String version) {
		return ConfigReader.getValue("serverurl") + "/terms?version=" + version;
	}
}
