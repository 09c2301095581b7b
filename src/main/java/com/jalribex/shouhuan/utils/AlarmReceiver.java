/*
 * Posts the sitting reminder notification each time the hourly broadcast arrives; every post
 * reuses NOTIFICATION_ID, so a new reminder replaces one still showing instead of stacking up.
 */
package com.jalribex.shouhuan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalribex.newjstylehealth.R;

/**
 * 久坐提醒：UserinfoActivity.setAlarm每小时发出的广播到达时，弹出提醒通知。
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1001;

	@Override
	public void onReceive(Context context, Intent intent) {
		// DEFAULT_ALL turns on the default sound, vibration and lights; auto-cancel removes the
		// notification once the user taps it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.home_sit)
				.setContentTitle(context.getString(R.string.reminder))
				.setContentText(context.getString(R.string.alarm_sit_text))
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}
}
