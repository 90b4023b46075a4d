package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

/*
 * This class is used to load the content layer with the URegisterCrimeFragment component
 * The purpose is to begin the registry with a BW User
 */
public class URegisterCrimeActivity extends SingleFragmentActivity{
	
	@Override
	public void onCreate(Bundle savedIntanceState){
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		super.onCreate(savedIntanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new URegisterCrimeFragment();
	}
	
}
