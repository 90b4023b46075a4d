/*
 * Asks the user to confirm deleting a media item with Yes and No buttons. Both buttons report
 * RESULT_OK to the target fragment, and the choice is the boolean extra under EXTRA_DELETE_MEDIA.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogDeleteMediaFragment extends DialogFragment {
	
	public static final String EXTRA_DELETE_MEDIA = "com.belrefen.android.DELETEMEDIA";
	
	/**
	 * Set by the pressed button just before sendResult reads it, so it is true only after Yes.
	 */
	private boolean ifSelected = false;

	private static final String TAG = "DialogDeleteMediaFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.user_messages_delete_label)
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
	 * Delivers the result by calling onActivityResult on the target fragment with its request
	 * code; without a target it returns, and dismissing the dialog without a button sends nothing.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		Intent i = new Intent();
		i.putExtra(EXTRA_DELETE_MEDIA, ifSelected);
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}

}
