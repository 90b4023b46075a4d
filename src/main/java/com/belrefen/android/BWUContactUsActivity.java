package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class BWUContactUsActivity extends SingleFragmentActivity {
    @Override
    public void onCreate(Bundle savedIntanceState) {
        // HIDE SOFT KEYBOARD
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // THE INPUT MODE IS SET BEFORE SUPER.ONCREATE, SO IT IS IN PLACE BEFORE THE FRAGMENT IS
        // SHOWN.
        super.onCreate(savedIntanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new BWUContactUsFragment();
    }
}
