package com.galmevel.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationAlarm {
	private Activity mActivity;
	private AlarmManager mAlarmManager;
	private final String ALARM_ACTION = "com.galmevel.android.NotificationAlarmReceiver";
	
	public NotificationAlarm(Activity activity) {
		mActivity = activity;
		
		mAlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
	}
	/*
	 * adds the notification to the alarm manager, which broadcasts it after the given delay
	 * 
	 * nId: unique integer id of the notification (used to only allow one of each type)
	 * nText: ticker text of the notification
	 * nTitle: title of the notification
	 * nMsg: message of the notification
	 * nTime: how many seconds in the future do you want to post this notification.
	 */
	public void postNotification(final int nId, final String nText, final String nTitle, final String nMsg, final int nTime) {
		//unique intent context for the popups
		Intent myIntent = new Intent(ALARM_ACTION);
		myIntent.putExtra("alarm_ticker", nText);
		myIntent.putExtra("alarm_title", nTitle);
		myIntent.putExtra("alarm_message", nMsg);
		
		//unique identifier, if we send multiple notifications of the same type the older one is replaced
		myIntent.putExtra("alarm_uid", nId);
		
	    // The action plus request code nId identify the PendingIntent, and extras do not count.
	    // FLAG_UPDATE_CURRENT swaps in the new extras, so reposting the same id replaces the
	    // earlier alarm.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, nId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    Calendar calendar = Calendar.getInstance();
	    // nTime is in seconds from now, so 3600 fires one hour ahead.
	    calendar.add(Calendar.SECOND, nTime);
	    
	    // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
	    mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	
	/*
	 * removes a pending notification alarm by id
	 * 
	 * nId: integer id of the notification to remove 
	 */
	public void cancelNotification(final int nId) {
		Intent myIntent = new Intent(ALARM_ACTION);
		
		// Extras are left out because matching uses only the action and the request code nId.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, nId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mAlarmManager.cancel(pendingIntent);
	}
}
