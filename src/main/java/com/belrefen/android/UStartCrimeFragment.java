/*
 * Start screen fragment that offers register and login buttons and tracks the device location
 * while it is started. onCreate fetches the BWULocationManager. onStart turns its updates on and
 * registers a receiver for its location broadcasts, and onStop undoes both, so the two methods
 * must stay paired. Each fix the receiver gets is kept in mLastLocation and, only while the
 * fragment is visible, followed by updateUI. The notification receivers inherited from
 * VisibleFragment are registered separately, between onResume and onPause.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class UStartCrimeFragment extends VisibleFragment {

	private static final String TAG = "UStartCrimeFragment";
	
	private String RunUrl;
    private BWULocationManager mBWULocationManager;
    /**
     * Most recent fix from the location broadcast; null until the first one arrives.
     */
    private Location mLastLocation;
	/**
	 * Set in onAttach, so it is already available when onCreate runs.
	 */
	private Activity mActivity;
	private Intent mIntent; 
	private Button mLoginButton;
	private Button mRegisterButton;
	
	private LocationManager locationManager;
	private String insertsep = "‡ﬂ";
	private String insertsepBase64 = "4oCh76yC";

	private String insertsep1 = "‰";
	private String insertsep1Base64 = "4oCw";

	private String BWUStringIDdefault = "0ae03bfa-ca77-4d8e-affc-3b448edd272f";
	
	private String oucontactNames = "";
	private String oucontactphoneNumbers = "";
	private String oucontactemailAddresses = "";
	private int countcontacts = 0;
	
	//BelreFen custom server command and parameter supported
	private static final String ENDPOINT = "https://server.example/app/MANAGEonboarding.php";
	private static final String PARAMS_OPTION_10 = "10";
	
	//BelreFen custom server command and parameter supported
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String GETUSERPWD = "getUSERPWD";
	private static final String GETUSEREMAIL = "getUSEREMAIL";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String UCdisplayname = "UCdisplayname";
	private static final String UCphonenumber = "UCphonenumber";
	private static final String UCemail = "UCemail";
	
	private static final String PARAMS_OPTION_14 = "14";
	
	private OUBWSearchFetchr mOUBWSearchFetchr;
	
	/**
	 * Registered only between onStart and onStop, so its callbacks can run only while the fragment
	 * is started.
	 */
	private BroadcastReceiver mLocationReceiver = new LocationReceiver() { 
		@Override
		protected void onLocationReceived(Context context, Location loc) {
			mLastLocation = loc;
			// The fix is stored even while the fragment is hidden; only the refresh is skipped.
			if (isVisible())
				updateUI();
		}

		@Override
		protected void onProviderEnabledChanged(boolean enabled) {
			// The toast follows the new provider state: true shows user_success_hint, false shows
			// user_error_gps_location.
			int toastText = enabled ? R.string.user_success_hint : R.string.user_error_gps_location;
			Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
		}
	};
	
    
    /**
     * Called when a fragment is first attached to its activity.
     * onCreate will be called after this. 
     */
    @Override
	public void onAttach(Activity activity) 
    {
    	super.onAttach(activity);
    	mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        getActivity().setTitle(R.string.app_name);
        // A retained fragment is not rebuilt on a configuration change, so onCreate does not run
        // again and mBWULocationManager and mOUBWSearchFetchr keep their instances.
        setRetainInstance(true);
        setHasOptionsMenu(true); 
        // onStart and onStop both use this manager.
        mBWULocationManager = BWULocationManager.get(super.getActivity());
        
        //contstructor searchfetcher
        mOUBWSearchFetchr = new OUBWSearchFetchr();
       
    } 
    
	@Override
	public void onStart() { 
		super.onStart();
		// Updates start before the receiver is registered. onStop stops them first and unregisters
		// afterwards.
		mBWULocationManager.startLocationUpdates();
		
        getActivity().registerReceiver(mLocationReceiver, 
                new IntentFilter(BWULocationManager.ACTION_LOCATION));

		
	} 
	

	@Override
	public void onStop() { 
		mBWULocationManager.stopLocationUpdates();

		// Must match the registration in onStart, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mLocationReceiver);
		
		super.onStop();

	}

	/* Load the layout for the fragment
	 * Set Click listener for buttons in the view
	 * return the view
	*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {

    	// attachToRoot is false because the fragment manager adds the returned view to parent
    	// itself.
    	View v = inflater.inflate(R.layout.fragment_start, parent, false);

    	mRegisterButton = (Button)v.findViewById(R.id.user_register_button);
    	mRegisterButton.setEnabled(true);
    	mRegisterButton.setOnClickListener(new View.OnClickListener() 
    	{
	    	 public void onClick (View v) 
	    	 { 
	    		   // Each button only launches its activity, with no extras in the intent and no
	    		   // result requested.
	    		   Intent r = new Intent(getActivity(), URegisterCrimeActivity.class);  
	    		    startActivity(r); 
	         } 
    	 });
    	
    	mLoginButton = (Button)v.findViewById(R.id.user_login_button);
    	mLoginButton.setEnabled(true);
    	mLoginButton.setOnClickListener(new View.OnClickListener() 
    	{
	    	 public void onClick (View v) 
	    	 { 
	    		   Intent l = new Intent(getActivity(), ULoginCrimeActivity.class);  
	    		    startActivity(l); 

	         } 
    	 });
        return v;
    }
    
	/**
	 * Runs only from the location receiver while the fragment is visible, and asks the manager
	 * whether a run is being tracked.
	 */
	private void updateUI() {

        mBWULocationManager.isTrackingRun();
        

	}

	

	
}
