/*
 * Asks the user to confirm unfollowing another user with Yes and No buttons. Both buttons send
 * RESULT_OK to the target fragment, so the answer must be read from the boolean extra under
 * EXTRA_UNFOLLOW_OTHER_USER.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogUnFollowOtherUserFragment extends DialogFragment {
	public static final String EXTRA_UNFOLLOW_OTHER_USER = "com.belrefen.android.UNFOLLOWOTHERUSER";
	private static final String TAG = "DialogUnFollowOtherUserFragment";
	private boolean ifSelected = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.user_follow_sure_unfollow_sure_label)
		.setPositiveButton(R.string.user_alert_yes_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ifSelected = true;
						sendResult(Activity.RESULT_OK);
					}
				})
				.setNegativeButton(R.string.user_alert_no_label,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ifSelected = false;
						sendResult(Activity.RESULT_OK);
					}
				})
				.create();
	}
	
	/**
	 * Hands the answer to the target fragment's onActivityResult with its request code; with no
	 * target it stops, and closing the dialog without a button never calls it.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}
		Intent i = new Intent();
		i.putExtra(EXTRA_UNFOLLOW_OTHER_USER, ifSelected);
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);
	}
}
