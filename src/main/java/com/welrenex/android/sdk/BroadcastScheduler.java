/*
 * Sets an inexact repeating alarm that broadcasts a REGISTRATION intent to OCBroadcastReceiver
 * once every check frequency.
 */
package com.welrenex.android.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

class BroadcastScheduler {
	/** Without a boot, an alarm that exists already is left alone. */
	static void schedule(boolean boot, Context context) {
		Intent intent = new Intent(context, OCBroadcastReceiver.class);
		intent.setAction("REGISTRATION");
		// With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
		// non-null means the alarm is already set. After a boot, Android has cleared alarms, so it
		// is always set again.
		if (!boot && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null)
			return;
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		long frequency = WelrenexSDK.getCheckFrequency();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, and the first broadcast comes one period from
		// now. For example, a frequency of 3600000 ms fires about an hour later.
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + frequency, frequency, operation);
	}
}
