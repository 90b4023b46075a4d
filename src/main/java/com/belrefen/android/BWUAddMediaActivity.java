package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

public class BWUAddMediaActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedIntanceState) {
        // NO TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // GO FULL SCREEN
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // HIDE SOFT KEYBOARD
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // WINDOW FEATURES MUST BE REQUESTED BEFORE ANY CONTENT IS SET, SO THESE STEPS COME BEFORE
        // SUPER.ONCREATE.
        super.onCreate(savedIntanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new BWUAddMediaFragment();
    }
}
