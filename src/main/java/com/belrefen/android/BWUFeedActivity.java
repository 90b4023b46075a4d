/*
 * Hosts a BWUFeedFragment as the only fragment of its screen.
 */
package com.belrefen.android;

import android.support.v4.app.Fragment;

public class BWUFeedActivity extends SingleFragmentActivity {
	
	@Override
	protected Fragment createFragment() { 
		return new BWUFeedFragment();	
	}
}
