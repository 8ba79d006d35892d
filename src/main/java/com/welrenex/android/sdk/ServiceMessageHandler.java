/*
 * Handles the messages the service sends back to the SDK, on the main looper. Each message's data
 * goes first to the result receivers. Codes 4, 7 and 8 then carry the registration status, the
 * full-screen prefetch result and the app-wall prefetch result.
 */
package com.welrenex.android.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

class ServiceMessageHandler extends Handler {
	private final WelrenexSDK sdk;
	
	ServiceMessageHandler(WelrenexSDK sdk) {
		super(Looper.getMainLooper());
		this.sdk = sdk;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// This runs for every message, whatever its code.
		sdk.notifyResultReceivers(data);
		if (msg.what == 4) {
			sdk.sendRegistrationStatus(data.getInt("response"));
		} else if (msg.what == 7) {
			if (data.getBoolean("success")) {
				sdk.interstitialData = data.getBundle("metadata");
				// "expires" is read as a long and used as milliseconds since the epoch.
				sdk.interstitialExpiry = new Date(sdk.interstitialData.getLong("expires"));
				WelrenexSDK.notifyFullScreenPrefetchSuccess(sdk, sdk.interstitialData, sdk.interstitialExpiry);
			} else
				WelrenexSDK.notifyFullScreenPrefetchFailure(sdk);
		} else if (msg.what == 8) {
			if (data.getBoolean("success")) {
				// Storing the URL and expiry on the SDK is what lets a later show use the
				// prefetch.
				sdk.appWallPrefetchedUrl = data.getString("url");
				sdk.appWallExpiry = new Date(data.getLong("expires"));
				WelrenexSDK.notifyAppWallPrefetchSuccess(sdk, sdk.appWallPrefetchedUrl, sdk.appWallExpiry);
			} else
				WelrenexSDK.notifyAppWallPrefetchFailure(sdk);
		}
	}
}
