/*
 * Background check, run every 30 seconds by a repeating alarm, that reacts when no network with
 * background data is available. When a network is found it saves true under "internetConnection"
 * and stops; when none is found it builds a notice with an error text and sends it as an ordered
 * broadcast. The static setServiceAlarm and isServiceAlarmOn start, stop and query that alarm
 * through a PendingIntent rebuilt from the same Intent.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class PollInternetService extends IntentService {
	private static final String TAG = "PollInternetService";
	/**
	 * Thirty seconds in milliseconds, the repeat interval.
	 */
	private static final int POLL_INTERVAL = 1000 * 30; 
	/**
	 * Same "isAlarmOn" key as the other poll services, so switching any of them writes one shared
	 * flag.
	 */
	public static final String PREF_IS_ALARM_ON = "isAlarmOn";
	public static final String ACTION_SHOW_NOTIFICATION_INTERNET =
			"com.belrefen.android.SHOW_NOTIFICATION_INTERNET";
	public static final String PERM_PRIVATE = "com.belrefen.android.PRIVATE";	
	private boolean ifInternet = false;
	
	
	public PollInternetService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable =
		cm.getBackgroundDataSetting() &&
		cm.getActiveNetworkInfo() != null;
		
		if (!isNetworkAvailable){
			ifInternet=false;
		} else {
			ifInternet=true;
		
		 // Written only when a network is found; an offline run leaves "internetConnection" at its
		 // previous value.
		 PreferenceManager
		 	.getDefaultSharedPreferences(this)
		 	.edit()
		 	.putBoolean("internetConnection", ifInternet)
		 	.commit();
		} 
			if(!ifInternet){ // only a lost connection is told
				
				Resources r = getResources();
				PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, OUBWListActivity.class), 0);
			 
				Notification notification;
				if(ifInternet){
				notification = new NotificationCompat.Builder(this)
				.setTicker(r.getString(R.string.user_internet_label))
				.setSmallIcon(android.R.drawable.ic_menu_report_image)
				.setContentTitle(r.getString(R.string.user_internet_label))
				.setContentText(r.getString(R.string.user_success_internet))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
				} else {
				// The notice built here carries the user_error_internet text under the
				// user_internet_label title.
				notification = new NotificationCompat.Builder(this)
				.setTicker(r.getString(R.string.user_internet_label))
				.setSmallIcon(R.drawable.ic_launcher_belrefen)
				.setContentTitle(r.getString(R.string.user_internet_label))
				.setContentText(r.getString(R.string.user_error_internet))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
				}
				
				
				
				if(!ifInternet){
				showBackgroundNotification(0, notification);
				}
			}
	}
	
/**
 * Same scheduling as the other poll services: RTC from now with a 30-second repeat; turning it off
 * cancels both the alarm and the PendingIntent.
 */
public static void setServiceAlarm(Context context, boolean isOn) {
	Intent i = new Intent(context, PollInternetService.class);
	PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

	if (isOn) {
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				POLL_INTERVAL, pi);
	} else {
		alarmManager.cancel(pi);
		pi.cancel();
	}
	PreferenceManager.getDefaultSharedPreferences(context)
	.edit()
	.putBoolean(PollInternetService.PREF_IS_ALARM_ON, isOn)
	.commit();
	}

public static boolean isServiceAlarmOn(Context context) {
	Intent i = new Intent(context, PollInternetService.class);
	PendingIntent pi = PendingIntent.getService(context, 0, i,
			PendingIntent.FLAG_NO_CREATE);
	return pi != null;
	}
	
void showBackgroundNotification(int requestCode, Notification notification) {
	Intent i = new Intent(ACTION_SHOW_NOTIFICATION_INTERNET);
	i.putExtra("REQUEST_CODE", requestCode);
	i.putExtra("NOTIFICATION", notification);
	// Sent under its own action, so receivers can tell it apart from the feed and message notices.
	sendOrderedBroadcast(i, PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
	}
	
}
