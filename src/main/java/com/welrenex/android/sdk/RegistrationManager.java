/*
 * Posts the registration status to /register. It also starts OCService with intents for a
 * registration pass or for setting the repeating alarm. The last status given is kept in shared
 * preferences so that a later call with -1 can send it again.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrenex.android.sdk.exception.APIException;

import java.util.HashMap;
import java.util.Map;

class RegistrationManager {
	private final Context context;
	
	RegistrationManager(Context context) {
		this.context = context;
	}
	
	/** Status -1 posts the kept status; with none kept nothing is posted. */
	void handleRegistration(int status, String configId, String deviceId) throws APIException {
		SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
		// -1 means "send the stored status". Any other value is stored first and then sent.
		if (status == -1)
			status = prefs.getInt("registrationStatus", -1);
		else
			prefs.edit().putInt("registrationStatus", status).commit();
		// Example: a first call with -1 and nothing stored posts nothing. A call with 2 stores and
		// posts 2, and a later call with -1 posts 2.
		if (status == -1)
			return;
		Map<String, String> fields = new HashMap<String, String>();
		// These replace ApiClient's own configId and deviceId. A null here leaves the field out of
		// the post rather than falling back.
		fields.put("configId", configId);
		fields.put("deviceId", deviceId);
		fields.put("status", String.valueOf(status));
		// A failed post throws APIException to the caller, and the status stays stored.
		ApiClient.post(context, "/register", fields);
	}
	
	static void scheduleRegistration(Context context) {
		Intent intent = new Intent(context, OCService.class);
		intent.setAction("REGISTRATION");
		context.startService(intent);
	}
	
	static void setRegistrationSchedule(Context context, boolean boot) {
		Intent intent = new Intent(context, OCService.class);
		intent.setAction("SET_BROADCAST_REPEATING");
		// The boot flag travels to the service as an extra.
		intent.putExtra("boot", boot);
		context.startService(intent);
	}
}
