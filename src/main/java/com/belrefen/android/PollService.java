/*
 * Background job, run every minute by a repeating alarm, that counts new messages for the user
 * saved under "userName". onHandleIntent fetches message items for that user, counts separator
 * occurrences in each item's dates string, and compares them with per-name counts stored in the
 * "lastMessage" preference. Growth for matching names is summed into "countnewMessage" and listed
 * in "newMessage", and a notification is broadcast when the sum is positive. The static alarm
 * helpers schedule, cancel and query the service as the other poll services do, and
 * countSubstrOccurrence supplies the counts.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

public class PollService extends IntentService {
	private static final String TAG = "PollService";
	
	private static String ENDPOINT = "https://app.example/belrefen/MANAGEmsgsAcomments.php";
	private String BWUStringID;
	private String RunUrl;
	
	private static final String PARAMS_OPTION = "3";
	
 	/**
 	 * One minute in milliseconds, the repeat interval.
 	 */
 	private static final int POLL_INTERVAL = 1000 * 60; 
	public static final String PREF_IS_ALARM_ON = "isAlarmOn";
	public static final String ACTION_SHOW_NOTIFICATION =
			"com.belrefen.android.SHOW_NOTIFICATION";
	public static final String PERM_PRIVATE = "com.belrefen.android.PRIVATE";
	
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	
	private String insertsep = "\u2021\ufb02";
	/**
	 * Stored entries and each message's dates string are split and counted using insertsepBase64
	 * and insertsep1Base64.
	 */
	private String insertsepBase64 = "4oCh76yC";
	private String insertsep1 = "\u2030";
	private String insertsep1Base64 = "4oCw";
	
	
	
	public PollService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable =
		cm.getBackgroundDataSetting() &&
		cm.getActiveNetworkInfo() != null;

		if (!isNetworkAvailable)
			return;
		
		int countnewMessage=0;
		int sumnewMessage=0;
		String newMessage="";
				
		
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 String lastMessage = prefs.getString("lastMessage", null);
		 newMessage = prefs.getString("newMessage", null);
		 BWUStringID = prefs.getString("userName", null);

		// Without a stored "userName" the run does nothing further.
		if (BWUStringID != null){
		
		
		RunUrl = Uri.parse(ENDPOINT)
				.buildUpon()
				.appendQueryParameter(GETOPTION, PARAMS_OPTION)
				.appendQueryParameter(GETUSERUN, BWUStringID)
				.build().toString();

		UMessagesLab.get(this).clearUMessages();
		
		ArrayList<UMessages> mUMessagesitems = new OUBWSearchFetchr().fetchMessageItems(RunUrl);
		
		if(mUMessagesitems.size() != 0){
		// Only when lastMessage exists and is neither empty nor "NONE" is anything compared,
		// written or notified; this service reads lastMessage but never writes it.
		if (lastMessage != null){
		if ((!lastMessage.equals("") && !lastMessage.equals("NONE"))){
		
			// Stored entries: display name + insertsep1Base64 + count, joined by insertsepBase64
			String[] ArrlastMessage = lastMessage.split(insertsepBase64);
			String setnewmessage="NONE";
		if (mUMessagesitems.size() > 0){
		
		for (int countnewmsgitems =0; countnewmsgitems < mUMessagesitems.size(); countnewmsgitems++){
		
		UMessages umessages = mUMessagesitems.get(countnewmsgitems);
		
		
		
		if(umessages!=null){
		if (umessages.getUMessagesOtherDisplayName() != null && umessages.getUMessagesDates()!=null){
			
			
			int lastMessageCount=0;
			String lastMessageProfNames="";
			int newMessageCount=0;
			
		
		
		if (ArrlastMessage.length > 0){
		for (int countmsgitems =0; countmsgitems < ArrlastMessage.length; countmsgitems++){
			// Each entry must contain insertsep1Base64 followed by a decimal count, else parsing
			// throws; e.g. "A" + insertsep1Base64 + "2" gives count 2 and name "A".
			lastMessageCount = Integer.valueOf(ArrlastMessage[countmsgitems].substring(ArrlastMessage[countmsgitems].lastIndexOf(insertsep1Base64) + insertsep1Base64.length()));
			lastMessageProfNames = ArrlastMessage[countmsgitems].substring(0, ArrlastMessage[countmsgitems].lastIndexOf(insertsep1Base64));
			// A message's count is the number of insertsepBase64 occurrences in its dates string;
			// e.g. 5 occurrences against a stored 2 for the same name yields 3 new.
			newMessageCount = countSubstrOccurrence(umessages.getUMessagesDates(), insertsepBase64);
		
		if(lastMessageProfNames.equals(umessages.getUMessagesOtherDisplayName())){
		
			if(newMessageCount > lastMessageCount){
				// Only growth counts: an equal or smaller count adds nothing to the total.
				countnewMessage = (newMessageCount - lastMessageCount);
				sumnewMessage += countnewMessage;
				
				if (countnewmsgitems ==0){
				// The first message item starts the list, later items append with insertsepBase64
				// between entries, each entry being name, insertsep1Base64, new count.
				setnewmessage = umessages.getUMessagesOtherDisplayName() + insertsep1Base64 + countnewMessage;
				} else {
				setnewmessage = setnewmessage + insertsepBase64 + umessages.getUMessagesOtherDisplayName() + insertsep1Base64 + countnewMessage;
				}
				}
			
			}
		}
		}
		}
		}
		}
		} else {
			setnewmessage = "NONE";
		} 
		
		// The total and the entry list are saved even when the total is 0.
		prefs.edit().putInt("countnewMessage", sumnewMessage).commit();
		prefs.edit().putString("newMessage", setnewmessage).commit();
		// A notification is broadcast only when at least one name gained messages.
		if (sumnewMessage >0 ) {
		Resources r = getResources();
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, OUBWListActivity.class), 0);
		Notification notification = new NotificationCompat.Builder(this)
		.setTicker(r.getString(R.string.notification_new_messages_title))
		.setSmallIcon(R.drawable.ic_launcher_belrefen)
		.setContentTitle(r.getString(R.string.notification_new_messages_title))
		.setContentText(r.getString(R.string.notification_new_messages_hint))
		.setContentIntent(pi)
		.setAutoCancel(true)
		.build();
		showBackgroundNotification(0, notification);
		}
		}}
		}
		}
}

/**
 * Same alarm pattern as the other poll services, with a one-minute repeat.
 */
public static void setServiceAlarm(Context context, boolean isOn) {
	Intent i = new Intent(context, PollService.class);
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
	.putBoolean(PollService.PREF_IS_ALARM_ON, isOn)
	.commit();
	}

public static boolean isServiceAlarmOn(Context context) {
	Intent i = new Intent(context, PollService.class);
	PendingIntent pi = PendingIntent.getService(context, 0, i,
			PendingIntent.FLAG_NO_CREATE);
	return pi != null;
	}
	
void showBackgroundNotification(int requestCode, Notification notification) {
	Intent i = new Intent(ACTION_SHOW_NOTIFICATION);
	i.putExtra("REQUEST_CODE", requestCode);
	i.putExtra("NOTIFICATION", notification);
	sendOrderedBroadcast(i, PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
	}
	
	/**
	 * Counts non-overlapping matches by jumping past each hit, so "aaa" with "aa" counts 1 and
	 * "xSySz" with "S" counts 2; findString must be non-empty, since an empty match would not
	 * advance the index.
	 */
	public static int countSubstrOccurrence(String searchthisString, String findString) {
		int lastIndex = 0;
		int countoccurrence = 0;
		
		do {
			lastIndex = searchthisString.indexOf(findString, lastIndex);
		    if(lastIndex != -1){
		    	countoccurrence ++;
		    	lastIndex += findString.length();
		       }
		} while(lastIndex != -1);
		
		return countoccurrence;
	}
	
}
