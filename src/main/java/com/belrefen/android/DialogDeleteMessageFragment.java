/*
 * Asks the user to confirm deleting a message with Yes and No buttons. Both answers go to the
 * target fragment as RESULT_OK, and the choice is the boolean extra under EXTRA_DELETE_MESSAGE.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogDeleteMessageFragment extends DialogFragment {
	
	public static final String EXTRA_DELETE_MESSAGE = "com.belrefen.android.DELETEMESSAGE";
	
	/**
	 * Written by the pressed button right before sendResult puts it in the intent; true only after
	 * Yes.
	 */
	private boolean ifSelected = false;

	private static final String TAG = "DialogDeleteMessageFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.user_messages_sure_delete_label)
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
						}).create();
	}
	
	/**
	 * Invokes the target fragment's onActivityResult directly with its request code; with no
	 * target it returns silently, and a dialog closed without a button sends nothing at all.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		Intent i = new Intent();
		i.putExtra(EXTRA_DELETE_MESSAGE, ifSelected);
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}

}
