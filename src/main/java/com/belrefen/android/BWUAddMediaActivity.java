package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

public class BWUAddMediaActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedIntanceState) {
        // No title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hide the soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Window features must be requested before any content is set, so these steps come before
        // super.onCreate.
        super.onCreate(savedIntanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new BWUAddMediaFragment();
    }
}
