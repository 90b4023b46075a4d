/*
 * Supplies a new ULoginCrimeFragment through createFragment for SingleFragmentActivity to host.
 * onCreate sets the window's soft input mode before super.onCreate runs.
 */
package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class ULoginCrimeActivity extends SingleFragmentActivity  {
	@Override
	public void onCreate(Bundle savedIntanceState){
		//start with the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedIntanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ULoginCrimeFragment();
	}
}
