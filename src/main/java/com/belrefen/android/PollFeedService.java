/*
 * Background job, run by a repeating alarm, that fetches a list of items from a remote endpoint
 * and composes a short feed text from one item and a random phrase. onHandleIntent stops early
 * without network or background data, builds the request with method getRecent and getOption 1,
 * picks item 0, redraws at random when the text matches the one saved under "userFeed", saves the
 * new text, and broadcasts a notification. The static setServiceAlarm and isServiceAlarmOn start,
 * stop and query the hourly alarm through a PendingIntent both rebuild from the same Intent.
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
import java.util.Random;
import java.util.UUID;

public class PollFeedService extends IntentService {
	private static final String TAG = "PollFeedService";
	
	private static final String ENDPOINT = "https://app.example/belrefen/testflickr.php";
	private static final String METHOD_GET_RECENT = "flickr.photos.getRecent";
	private static final String METHOD_SEARCH = "flickr.photos.search";
	private static final String PARAMS_OPTION = "1";
	private static final String PARAMS_TEXT = "text";
	
 	/**
 	 * One hour in milliseconds (3,600,000), the repeat interval for the alarm.
 	 */
 	private static final int POLL_INTERVAL = 1000 * 3600;
	/**
	 * The same "isAlarmOn" key string is used by PollInternetService and PollService, so all three
	 * write one shared preference entry.
	 */
	public static final String PREF_IS_ALARM_ON = "isAlarmOn";
	public static final String ACTION_SHOW_NOTIFICATION_FEED =
			"com.belrefen.android.SHOW_NOTIFICATION_FEED";
	public static final String PERM_PRIVATE = "com.belrefen.android.PRIVATE";
	
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	
	private String RunUrl;
	private String ifInternet = "";
	
	
	private ArrayList<BWOUser> mBWOUserFeeditems;
	private ArrayList<BWOUser> mBWOUseritems;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private BWOUser mBWOUser;
	private static UUID BWOUID;
	private static String BWOUStringID;
	private static String BWOUSERNAME = "";
	private String BWOUpicturetitles = "";
	private static String BWOUpictures = "";
	private static String BWOUabout = "";
	
	private String[] spinnerItems;
	
	public PollFeedService() {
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
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Text saved by the previous run; null on the first run, which skips the repeat check
		// below.
		String lastNotification = prefs.getString("userFeed", null);
		String newNotification = "";
		
		RunUrl = Uri.parse(ENDPOINT)
				.buildUpon()
				.appendQueryParameter("method", METHOD_GET_RECENT)
				.appendQueryParameter(GETOPTION, PARAMS_OPTION)
				.build().toString();
		
		 BWOUserLab.get(this);
		 BWUserLab.get(this);

		 mOUBWSearchFetchr = new OUBWSearchFetchr();
		
		 BWOUserLab.get(this).clearBWOUser();
		 
		 mBWOUseritems = new OUBWSearchFetchr().fetchItems(RunUrl);
		  
		 if (mBWOUseritems.size() != 0 && mBWOUseritems!= null){
		  spinnerItems = getResources().getStringArray(R.array.user_feed_notification_array);
		  
		  int selectedindex=0;
		
		  if (mBWOUseritems!= null){	  
		  try {	   

			  // Item 0 (through its toString) plus a space plus a randomly chosen phrase;
			  // randomCount(0, length-1) can return any phrase index.
			  newNotification = mBWOUseritems.get(selectedindex)+" "+spinnerItems[randomCount(0, spinnerItems.length-1)];
		  
		  } catch (ArrayIndexOutOfBoundsException ex){
			  selectedindex=0;
		    }
	
		  // Pick a random item when the text would repeat the last notification
		  if (lastNotification != null && newNotification !=null){	 
		  if(lastNotification.equals(newNotification)){
			  try {
			  int min=0;
		        // Upper bound is the last item index, so with 5 items randomCount picks 0 to 4;
		        // the redraw happens once and can still equal the previous text.
		        int max=mBWOUseritems.size()-1;
			  selectedindex=randomCount(min,max);
			  newNotification = mBWOUseritems.get(selectedindex)+" "+spinnerItems[randomCount(min, spinnerItems.length-1)];
			  } catch (ArrayIndexOutOfBoundsException ex){
				  selectedindex=0;
			    }
		      }
		  }
		  // The saved text becomes lastNotification on the next run; the notification below shows
		  // fixed strings, not this text.
		  prefs.edit()
		  .putString("userFeed", newNotification)
		  .commit();
		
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
		 }
	}
		
/**
 * RTC starting now, so the first run is immediate and later runs follow every hour without waking
 * a sleeping device; the same Intent and request code 0 let cancel match the PendingIntent created
 * here.
 */
public static void setServiceAlarm(Context context, boolean isOn) {
	Intent i = new Intent(context, PollFeedService.class);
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
	.putBoolean(PollFeedService.PREF_IS_ALARM_ON, isOn)
	.commit();
	}

public static boolean isServiceAlarmOn(Context context) {
	Intent i = new Intent(context, PollFeedService.class);
	PendingIntent pi = PendingIntent.getService(context, 0, i,
			PendingIntent.FLAG_NO_CREATE);
	// With FLAG_NO_CREATE getService returns null when no matching PendingIntent exists, so this
	// is true only while the one from setServiceAlarm has not been cancelled.
	return pi != null;
	}
	
void showBackgroundNotification(int requestCode, Notification notification) {
	Intent i = new Intent(ACTION_SHOW_NOTIFICATION_FEED);
	i.putExtra("REQUEST_CODE", requestCode);
	i.putExtra("NOTIFICATION", notification);
	// Ordered broadcast limited to receivers holding PERM_PRIVATE, starting with result code
	// RESULT_OK; the notification travels as an extra rather than being posted here.
	sendOrderedBroadcast(i, PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
	}
	
	// Random int between getmin and getmax, both inclusive
	public static int randomCount(int getmin, int getmax){
        Random r = new Random();
        // A new Random each call; e.g. (0, 3) gives nextInt(4), in 0..3, plus 0. getmax must not
        // be below getmin, or nextInt throws.
        return r.nextInt((getmax-getmin)+1)+getmin;
        }
}
