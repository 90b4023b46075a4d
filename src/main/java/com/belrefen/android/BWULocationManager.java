/*
 * Keeps one process-wide location helper that chooses a provider, broadcasts the last known fix at
 * once and then asks the system for updates every 30 seconds through a broadcast PendingIntent
 * carrying ACTION_LOCATION. The same intent, rebuilt with FLAG_NO_CREATE, lets stopLocationUpdates
 * cancel the request and isTrackingRun test for it, so tracking state lives in the system rather
 * than in a field. A missing service or provider shows a toast.
 */
package com.belrefen.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

public class BWULocationManager {
    public static final String ACTION_LOCATION = "com.belrefen.android.ACTION_LOCATION";
    /**
     * Name of a test provider; when it exists and is enabled it overrides GPS and network.
     */
    private static final String TEST_PROVIDER = "TEST_PROVIDER";
    private static final String TAG = "BWULocationManager";
    private static BWULocationManager sBWULocationManager;
    private Context mAppContext;
    private LocationManager mLocationManager;

    private BWULocationManager(Context appContext){
        mAppContext = appContext;
        mLocationManager = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);
        if(mLocationManager==null){
            Toast.makeText(mAppContext, R.string.user_error_gps_location, Toast.LENGTH_LONG).show();
        }
    }

    public static BWULocationManager get(Context c){
        if(sBWULocationManager==null){
            //Always use application context to avoid leaking activities
            sBWULocationManager = new BWULocationManager(c.getApplicationContext());
        }
        return sBWULocationManager;
    }

    /**
     * Matching PendingIntents share action, package and request code 0; with shouldCreate false
     * the call returns null when none is registered, which makes it a lookup.
     */
    private PendingIntent getLocationPendingIntent(boolean shouldCreate){
        Intent broadcast = new Intent(ACTION_LOCATION).setPackage(mAppContext.getPackageName()); // this app's receivers alone
        int flags = shouldCreate ? 0 : PendingIntent.FLAG_NO_CREATE;
        return PendingIntent.getBroadcast(mAppContext, 0, broadcast, flags);
    }

    public void startLocationUpdates(){
        String provider = null;
        // GPS is preferred over network; with neither enabled, provider stays null and a toast
        // appears, followed by a second one below unless the test provider is available.
        if(mLocationManager!=null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            provider = LocationManager.GPS_PROVIDER;
        }else if(mLocationManager!=null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            provider = LocationManager.NETWORK_PROVIDER;
        }else{
            Toast.makeText(mAppContext, R.string.user_error_gps_location, Toast.LENGTH_LONG).show();
        }

        if(mLocationManager!=null){
            //Use the test provider if it exists and is enabled
            if(mLocationManager.getProvider(TEST_PROVIDER) != null && mLocationManager.isProviderEnabled(TEST_PROVIDER)){
                provider = TEST_PROVIDER;
            }
            if(provider!=null){
                // Get the last known location from this provider
                Location lastKnown = mLocationManager.getLastKnownLocation(provider);

                // in case we cant find location
                if(lastKnown!=null){
                    // The fix is stamped with the current time before it is sent, so receivers get
                    // it with that time instead of its original measurement time.
                    lastKnown.setTime(System.currentTimeMillis());
                    broadcastLocation(lastKnown);
                }
                // Start updates from the location manager
                PendingIntent pi = getLocationPendingIntent(true);
                // At least 30000 ms between updates and no minimum distance.
                mLocationManager.requestLocationUpdates(provider, 30000L, 0.0F, pi);
            }else{
                Toast.makeText(mAppContext, R.string.user_error_gps_location, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(mAppContext, R.string.user_error_gps_location, Toast.LENGTH_LONG).show();
        }


    }

    public void stopLocationUpdates(){
        PendingIntent pi = getLocationPendingIntent(false);
        if(pi!= null){
            mLocationManager.removeUpdates(pi);
            // Cancelling after removeUpdates lets isTrackingRun report false from then on.
            pi.cancel();
        }
    }

    public boolean isTrackingRun(){
        return getLocationPendingIntent(false)!= null;
    }

    private void broadcastLocation(Location location){
       Intent broadcast = new Intent(ACTION_LOCATION).setPackage(mAppContext.getPackageName()); // this app's receivers alone
       // Same extra key the system uses for PendingIntent location updates, so one receiver reads
       // both kinds of broadcast.
       broadcast.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
       mAppContext.sendBroadcast(broadcast);
    }
}
