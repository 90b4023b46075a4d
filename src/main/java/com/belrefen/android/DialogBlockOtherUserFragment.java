/*
 * Asks the user to confirm blocking another user with Yes and No buttons. Either button sends
 * RESULT_OK to the target fragment, and the answer travels as a boolean extra under
 * EXTRA_BLOCK_OTHER_USER, so the receiver must read the extra rather than the result code.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogBlockOtherUserFragment extends DialogFragment {

	public static final String EXTRA_BLOCK_OTHER_USER = "com.belrefen.android.BLOCKOTHERUSER";
	private static final String TAG = "DialogBlockOtherUserFragment";
	private boolean ifSelected = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.user_messages_sure_block_label)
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
	 * Calls the target fragment's onActivityResult directly with its request code; with no target
	 * set, nothing is sent, and closing the dialog without a button never reaches here.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null) {
			return;
		}
		Intent i = new Intent();
		i.putExtra(EXTRA_BLOCK_OTHER_USER, ifSelected);
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				resultCode, i);
	}
}
