/*
 * Gives each install a random UUID as its device ID, created on first request and kept in the
 * "ANCHO_SDK_PREFS" preferences that RegistrationManager also uses.
 */
package com.welrenex.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class DeviceInfo {
	/**
	 * Synchronized so two first calls cannot create and store two different IDs.
	 */
	static synchronized String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ANCHO_SDK_PREFS", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			// commit writes synchronously, so the ID is stored before it is returned.
			prefs.edit().putString("deviceId", deviceId).commit();
		}
		return deviceId;
	}
}
