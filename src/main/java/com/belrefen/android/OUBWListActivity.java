/*
 * Hosts an OUBWListFragment as its single fragment and refreshes that list when a new intent
 * arrives.
 */
package com.belrefen.android;

import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

public class OUBWListActivity extends SingleFragmentActivity {

	private static final String TAG = "OUBWListActivity";

	@Override
	protected Fragment createFragment() {
		return new OUBWListFragment();
	}

	@Override
	public void onNewIntent(Intent intent) {
		OUBWListFragment fragment = (OUBWListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);

		// The search query is committed under PREF_SEARCH_QUERY before updateItems runs, so the
		// fragment reloads with it; any other new intent still calls updateItems without changing
		// the stored query.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(OUBWListFragment.PREF_SEARCH_QUERY, query).commit();
		}

		fragment.updateItems();

	}

}
