/*
 * Hosts a UCommentListFragment through SingleFragmentActivity and asks for the soft keyboard to
 * stay hidden when the screen opens.
 */
package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class UCommentListActivity extends SingleFragmentActivity {
	

	 @Override
	    public void onCreate(Bundle savedIntanceState) {
	       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	       super.onCreate(savedIntanceState);
	    }
	
	
	@Override
	protected Fragment createFragment() {
		return new UCommentListFragment();
	}
}
