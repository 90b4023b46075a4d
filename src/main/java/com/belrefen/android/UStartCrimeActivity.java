/*
 * Supplies a new UStartCrimeFragment through createFragment for the SingleFragmentActivity base
 * class.
 */
package com.belrefen.android;

import android.support.v4.app.Fragment;

public class UStartCrimeActivity extends SingleFragmentActivity {

	@Override
    protected Fragment createFragment() {
        return new UStartCrimeFragment();
    }

    
}
