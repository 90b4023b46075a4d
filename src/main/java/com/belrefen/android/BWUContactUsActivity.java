package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class BWUContactUsActivity extends SingleFragmentActivity {
    @Override
    public void onCreate(Bundle savedIntanceState) {
        // Hide the soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The input mode is set before super.onCreate, so it is in place before the fragment is
        // shown.
        super.onCreate(savedIntanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new BWUContactUsFragment();
    }
}
