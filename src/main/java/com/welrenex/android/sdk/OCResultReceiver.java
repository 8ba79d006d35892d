package com.welrenex.android.sdk;

import android.os.Bundle;

public interface OCResultReceiver {
	/**
	 * Callback method called after the Welrenex SDK finishes asynchronous processing.
	 * @param bundle Response from the SDK, the contents of the Bundle will change depending on the context
	 * of the callback.
	 */
	public void onResultReceived(Bundle bundle);
}
