/*
 * Hosts BWUFullScreenFragment in a full-screen window without a title bar, keeping the soft
 * keyboard hidden when the screen opens.
 */
package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

public class BWUFullScreenActivity extends SingleFragmentActivity {
	@Override
	public void onCreate(Bundle savedIntanceState) {
		// These window calls come before super.onCreate so they apply before any content is set;
		// requestWindowFeature throws if called after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// for full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// prevent keyboard auto popup
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedIntanceState);

	}

	@Override
	protected Fragment createFragment() {
		return new BWUFullScreenFragment();
	}

}
