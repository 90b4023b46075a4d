/*
 * Hosts a new BWUReblogMediaFragment in a single-fragment activity whose soft keyboard starts
 * hidden.
 */
package com.belrefen.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class BWUReblogMediaActivity extends SingleFragmentActivity {


    @Override

    public void onCreate(Bundle savedIntanceState) {
        // Set before super.onCreate so the hidden-keyboard mode is in place before the fragment's
        // content is built.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedIntanceState);


    }
    @Override
    protected Fragment createFragment() {
        return new BWUReblogMediaFragment();
    }


}
