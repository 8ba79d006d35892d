/*
 * Callback for prefetch outcomes, with the ad kind passed as one of the two int constants below.
 */
package com.welrenex.android.sdk;

public interface AdPrefetchListener {
	public static final int AD_TYPE_INTERSTITIAL = 0;
	public static final int AD_TYPE_APP_WALL = 1;
	public void onAdPrefetchSuccess(int adType);
	public void onAdPrefetchFailure(int adType);
}
