/*
 * Converts density-independent pixels to whole pixels, rounded to nearest; for example, 50 dp at
 * density 1.5 gives 75 px.
 */
package com.welrenex.android.sdk;

import android.content.Context;

class DimensionUtils {
	static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
