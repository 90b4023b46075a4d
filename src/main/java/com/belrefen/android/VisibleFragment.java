/*
 * Base fragment that reacts to the poll services' broadcasts only while it is in the foreground.
 * onResume registers three receivers and onPause unregisters the same three, so a subclass that
 * overrides either method must call super. Two receivers show a toast. Every receiver sets the
 * result code to RESULT_CANCELED, which, in an ordered broadcast, is the code later receivers and
 * the sender's result receiver get.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class VisibleFragment extends Fragment {
	public static final String TAG = "VisibleFragment";
	
	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filternewmessageservice = new IntentFilter(PollService.ACTION_SHOW_NOTIFICATION);
		// Only senders holding com.belrefen.android.PRIVATE can reach these receivers.
		getActivity().registerReceiver(mOnShowNotification, filternewmessageservice, Manifest.permission.PRIVATE, null);

		IntentFilter filterifinternetservice = new IntentFilter(PollInternetService.ACTION_SHOW_NOTIFICATION_INTERNET);
		getActivity().registerReceiver(mOnShowNotificationInternet, filterifinternetservice, Manifest.permission.PRIVATE, null);
		
		IntentFilter filteractivityfeedservice = new IntentFilter(PollFeedService.ACTION_SHOW_NOTIFICATION_FEED);
		getActivity().registerReceiver(mOnShowNotificationFeed, filteractivityfeedservice, Manifest.permission.PRIVATE, null);

	}
  
	   @Override
	public void onPause() {
		super.onPause();
		// Each receiver registered in onResume must be removed here; leaving one out leaks it, and
		// removing one that was never registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mOnShowNotification);
		getActivity().unregisterReceiver(mOnShowNotificationInternet);
		getActivity().unregisterReceiver(mOnShowNotificationFeed);	   }

	private BroadcastReceiver mOnShowNotification = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// getActivity is not null here because the receiver is registered only between
			// onResume and onPause.
			Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.user_messages_new_hint), Toast.LENGTH_LONG).show();
			
			setResultCode(Activity.RESULT_CANCELED);
		}
	};

	   private BroadcastReceiver mOnShowNotificationInternet = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.user_error_internet), Toast.LENGTH_LONG).show();
			
			setResultCode(Activity.RESULT_CANCELED);
		}
	};
	
	   private BroadcastReceiver mOnShowNotificationFeed = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Feed broadcasts show no toast; this receiver only sets the result code.
			setResultCode(Activity.RESULT_CANCELED);
		}
	};
	   

}
