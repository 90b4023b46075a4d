/*
 * List fragment with the same foreground-only notification handling as VisibleFragment. onResume
 * registers three receivers for the poll services' broadcasts and onPause unregisters the same
 * three, so overriding subclasses must call super. Each receiver sets RESULT_CANCELED as the
 * ordered broadcast's result code, and two of them also show a toast. rowOf gives subclasses the
 * row view that contains a clicked child view.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

public class VisibleListFragment extends ListFragment {
	public static final String TAG = "VisibleListFragment";
	
	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filternewmessageservice = new IntentFilter(PollService.ACTION_SHOW_NOTIFICATION);
		// The permission argument limits senders to apps holding com.belrefen.android.PRIVATE.
		getActivity().registerReceiver(mOnShowNotification, filternewmessageservice, Manifest.permission.PRIVATE, null);

		IntentFilter filterifinternetservice = new IntentFilter(PollInternetService.ACTION_SHOW_NOTIFICATION_INTERNET);
		getActivity().registerReceiver(mOnShowNotificationInternet, filterifinternetservice, Manifest.permission.PRIVATE, null);
		
		IntentFilter filteractivityfeedservice = new IntentFilter(PollFeedService.ACTION_SHOW_NOTIFICATION_FEED);
		getActivity().registerReceiver(mOnShowNotificationFeed, filteractivityfeedservice, Manifest.permission.PRIVATE, null);

	}
  
	   @Override
	public void onPause() {
		super.onPause();
		// Each registration from onResume must be undone here; a missing one leaks the receiver,
		// and an extra one throws IllegalArgumentException.
		getActivity().unregisterReceiver(mOnShowNotification);
		getActivity().unregisterReceiver(mOnShowNotificationInternet);
		getActivity().unregisterReceiver(mOnShowNotificationFeed);	   }

	private BroadcastReceiver mOnShowNotification = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Safe to call getActivity because the receiver exists only between onResume and
			// onPause.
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
	
	/**
	 * The list row that holds the view: the thumbnail listeners of the media lists find the row's
	 * post in its tag.
	 */
	protected static View rowOf(View view) {
		// Climbs the parent chain until the next parent is the ListView or is not a View. Example:
		// an ImageView inside a LinearLayout that is a ListView row gives that LinearLayout. A
		// view that is itself a row comes back unchanged. With no ListView above, the topmost View
		// ancestor is returned.
		while (view.getParent() instanceof View && !(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	   private BroadcastReceiver mOnShowNotificationFeed = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// No toast for feed broadcasts; only the result code is set.
			setResultCode(Activity.RESULT_CANCELED);
		}
	};
	   

}
