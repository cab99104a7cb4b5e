/*
 * Turns an alarm broadcast into a status-bar notification: ticker, title and text come from the
 * intent's string extras, and it is posted under the id in alarm_uid, so a later alarm with the
 * same id replaces it.
 */
package com.galmevel.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Shows the notification that NotificationAlarm's alarm broadcasts when its time comes. */
public class NotificationAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(intent.getStringExtra("alarm_ticker"))
				.setContentTitle(intent.getStringExtra("alarm_title"))
				.setContentText(intent.getStringExtra("alarm_message"))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without an alarm_uid extra the id falls back to 0.
		manager.notify(intent.getIntExtra("alarm_uid", 0), notification);
	}
}
