/*
 * Hosts UMessageCrimeFragment through SingleFragmentActivity's createFragment hook.
 */
package com.belrefen.android;

import android.support.v4.app.Fragment;

public class UMessageCrimeActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new UMessageCrimeFragment();
	}

}
