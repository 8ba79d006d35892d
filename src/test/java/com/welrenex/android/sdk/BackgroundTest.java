/*
 * Checks the SDK's background check-in under Robolectric. The first start schedules one repeating
 * alarm whose broadcast goes to OCBroadcastReceiver with the action REGISTRATION. A later start
 * leaves that alarm alone, and a boot broadcast schedules it again from the current clock. A boot
 * or an alarm posts a /register call only once a registration status has been kept.
 */
package com.welrenex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

public class BackgroundTest extends SdkTestBase {
	static ShadowAlarmManager alarms(AndroidHost host) {
		return shadowOf(host.app.getSystemService(AlarmManager.class));
	}

	@Test
	public void startSetsRepeatingCheckInAndLaterStartsLeaveIt() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK.getInstance(host.app);
		host.pump();
		assertEquals(1, alarms(host).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(host).peekNextScheduledAlarm();
		// 3600000 ms is one hour, and the interval must also equal getCheckFrequency.
		assertEquals(3600000L, alarm.interval);
		assertEquals(WelrenexSDK.getCheckFrequency().longValue(), alarm.interval);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(OCBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
		assertEquals("REGISTRATION", broadcast.getAction());

		// The clock moves one minute before the second start, so a reschedule would shift
		// triggerAtTime by 60000. The equality below shows that no reschedule happened.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		WelrenexSDK.getInstance(new AndroidHost().app);
		host.pump();
		assertEquals(alarm.triggerAtTime, alarms(host).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootResetsAlarmAndPostsOnlyAKeptStatus() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK sdk = WelrenexSDK.getInstance(host.app);
		host.pump();
		long trigger = alarms(host).peekNextScheduledAlarm().triggerAtTime;
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pump();
		// The boot comes one minute after the first schedule. The new trigger is therefore 60000
		// ms later than the old one, which is the same delay counted from the boot.
		assertEquals(trigger + 60000, alarms(host).peekNextScheduledAlarm().triggerAtTime);
		// With no status kept yet, the boot posts nothing.
		assertEquals(0, host.calls("/register").size());

		sdk.sendRegistrationStatus(1);
		host.pump();
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pump();
		assertEquals(2, host.calls("/register").size());
		// Of the two /register calls, the later one must carry the kept status as the string 1.
		assertEquals("1", host.calls("/register").get(1).get("status"));
	}

	@Test
	public void alarmPostsKeptStatus() throws Exception {
		AndroidHost host = new AndroidHost();
		WelrenexSDK.getInstance(host.app).sendRegistrationStatus(2);
		host.pump();
		// fireAlarm sends the alarm's PendingIntent, so the receiver runs as it would when the
		// interval is up.
		alarms(host).fireAlarm(alarms(host).peekNextScheduledAlarm());
		host.pump();
		assertEquals(2, host.calls("/register").size());
		assertEquals("2", host.calls("/register").get(1).get("status"));
	}
}
