package com.belrefen.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Last receiver of the poll services' ordered SHOW_NOTIFICATION broadcasts (lowest priority in the
 * manifest). A resumed screen has already cancelled the result; otherwise the notification that
 * the broadcast carries is posted under its request code.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (getResultCode() != Activity.RESULT_OK) {
			return;
		}
		int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
		Notification notification = (Notification) intent.getParcelableExtra("NOTIFICATION");
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestCode, notification);
	}
}
