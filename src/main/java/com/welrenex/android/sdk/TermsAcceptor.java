/*
 * Posts the user's terms decision for a funnel to /terms/accept or /terms/decline and returns the
 * server's status.
 */
package com.welrenex.android.sdk;

import android.content.Context;

import com.welrenex.android.sdk.exception.APIException;

import java.util.HashMap;
import java.util.Map;

class TermsAcceptor {
	static int acceptTerms(Context context, String acceptedTypes, String funnelId) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("funnelId", funnelId);
		// acceptedTypes is sent as the single string the caller gives.
		fields.put("acceptedTypes", acceptedTypes);
		return post(context, "/terms/accept", fields);
	}
	
	static int declineTerms(Context context, String funnelId) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("funnelId", funnelId);
		return post(context, "/terms/decline", fields);
	}
	
	/** The answer's status, or -1 when the call fails. */
	private static int post(Context context, String path, Map<String, String> fields) {
		try {
			// getInt gives 0 if the answer has no int "status".
			return ApiClient.post(context, path, fields).getInt("status");
		}
		catch (APIException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
