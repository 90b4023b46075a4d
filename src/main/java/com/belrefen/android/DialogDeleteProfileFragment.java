/*
 * Asks the user to confirm deleting their profile with Yes and No buttons. Either answer is sent
 * to the target fragment as RESULT_OK, with the choice stored as the boolean extra
 * EXTRA_DELETE_PROFILE.
 */
package com.belrefen.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogDeleteProfileFragment extends DialogFragment {

	public static final String EXTRA_DELETE_PROFILE = "com.belrefen.android.DELETEPROFILE";
	
	/**
	 * Set by the pressed button immediately before sendResult copies it into the intent; true only
	 * after Yes.
	 */
	private boolean ifSelected = false;

	private static final String TAG = "DialogDeleteProfileFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.user_preferences_sure_delete_hint)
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
	 * Calls onActivityResult on the target fragment with its request code; if no target is set it
	 * returns, and dismissing the dialog without a button sends no result.
	 */
	private void sendResult(int resultCode) {
		if (getTargetFragment() == null)
			return;
		Intent i = new Intent();
		i.putExtra(EXTRA_DELETE_PROFILE, ifSelected);
		getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
	}

}
