/*
 * Hosts a single UPreferenceCrimeFragmentSTORE inside the shared one-fragment activity base.
 */
package com.belrefen.android;

import android.support.v4.app.Fragment;

public class UPreferenceCrimeActivitySTORE extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new UPreferenceCrimeFragmentSTORE();
	}
}
