package com.belrefen.android;

import android.support.v4.app.Fragment;

/**
 * HOSTS BWSQLLISTFRAGMENT AS ITS ONLY FRAGMENT.
 */
public class BWSQLListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new BWSQLListFragment();
    }
}
