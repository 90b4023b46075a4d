package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class ULoginCrimeActivity extends SingleFragmentActivity  {
	@Override
	public void onCreate(Bundle savedIntanceState){
		int uiOptions=0;
		//start with the soft keyboard hidden
        getWindow().setSoftInputMode(uiOptions|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedIntanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ULoginCrimeFragment();
	}
}
