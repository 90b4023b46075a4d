package com.belrefen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Receives the ACTION_LOCATION broadcasts of BWULocationManager. A fix is stored in the prefs
 * userLatitude, userLongitude and userlocation (the country, where the Geocoder gives one), which
 * the other screens send, before it is handed to onLocationReceived.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Location loc = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if (loc != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(OUBWListFragment.PREF_USER_LATITUDE, String.valueOf(loc.getLatitude()))
					.putString(OUBWListFragment.PREF_USER_LONGITUDE, String.valueOf(loc.getLongitude()));
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
					editor.putString(OUBWListFragment.PREF_USER_LOCATION, addresses.get(0).getCountryName());
				}
			} catch (Exception e) {
				// No geocoder service: the country stays as it was.
			}
			editor.commit();
			onLocationReceived(context, loc);
			return;
		}
		if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
			onProviderEnabledChanged(intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false));
		}
	}

	protected void onLocationReceived(Context context, Location loc) {
	}

	protected void onProviderEnabledChanged(boolean enabled) {
	}
}
