/*
 * Checks NotificationAlarm's scheduling through Robolectric's AlarmManager shadow. fireTheOneAlarm
 * expects exactly one pending alarm and fires it. It then idles the main looper so the broadcast
 * is delivered, and reads the notification posted under id 7, the id every test passes to
 * postNotification.
 */
package com.galmevel.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final NotificationAlarm alarm = new NotificationAlarm(activity);
	private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

	private Notification fireTheOneAlarm() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
	}

	@Test
	public void showsTheNotificationWhenItsAlarmIsDue() {
		alarm.postNotification(7, "ticker", "title", "message", 60);
		// A 60 second delay should trigger 60000 ms from now; the 1000 ms tolerance covers the
		// time between the call and this check.
		assertEquals(System.currentTimeMillis() + 60000, alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 1000);
		Notification notification = fireTheOneAlarm();
		assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("message", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void repostingAnIdReplacesItsAlarmAndCancelRemovesIt() {
		alarm.postNotification(7, "ticker", "title", "first", 60);
		// Posting the same id again must leave one alarm, carrying the second message.
		alarm.postNotification(7, "ticker", "title", "second", 60);
		assertEquals("second", fireTheOneAlarm().extras.getString(Notification.EXTRA_TEXT));
		alarm.postNotification(7, "ticker", "title", "third", 60);
		// Cancelling must remove the pending alarm that the third post created.
		alarm.cancelNotification(7);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
