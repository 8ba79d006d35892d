/*
 * Asks the server whether this device is eligible and passes the answer to OCService as a
 * SEND_ELIGIBILITY_RESPONSE intent. An eligibility of 1 also opens the terms screen for a new
 * funnel.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrenex.android.sdk.exception.APIException;

import java.util.HashMap;
import java.util.UUID;

class EligibilityChecker {
	static void checkEligibility(Context context) {
		Intent response = new Intent(context, OCService.class);
		response.setAction("SEND_ELIGIBILITY_RESPONSE");
		try {
			// No fields of its own are sent, and ApiClient adds the config and device IDs.
			Bundle answer = ApiClient.post(context, "/eligibility", new HashMap<String, String>());
			// getInt gives 0 when the key is missing or was not stored as an int.
			int eligibility = answer.getInt("eligibility");
			response.putExtra("eligibility", eligibility);
			response.putExtra("body", answer.getString("message"));
			if (eligibility == 1) {
				Intent terms = new Intent(context, TermsAndConditionsActivity.class);
				terms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				terms.putExtra("termsVersion", answer.getString("termsVersion"));
				// Each check that opens the terms screen starts a fresh random funnel ID.
				terms.putExtra("funnelId", UUID.randomUUID().toString());
				context.startActivity(terms);
			}
		}
		catch (APIException e) {
			// -1 marks a failed call, and the exception message goes in place of the server's
			// message.
			response.putExtra("eligibility", -1);
			response.putExtra("body", e.getMessage());
		}
		// The response goes to the service whether the call succeeded or failed.
		context.startService(response);
	}
}
