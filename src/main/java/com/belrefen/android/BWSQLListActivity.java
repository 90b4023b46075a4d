package com.belrefen.android;

import android.support.v4.app.Fragment;

/**
 * Hosts BWSQLListFragment as its only fragment.
 */
public class BWSQLListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new BWSQLListFragment();
    }
}
