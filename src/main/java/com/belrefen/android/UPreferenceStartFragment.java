package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * The user preferences page.
 * From here the user can update the profile, the password and the topics,
 * or delete the account.
 */

public class UPreferenceStartFragment extends VisibleFragment{
	
	private static final String TAG = "UPreferenceStartFragment";
	
	private RunDatabaseHelper mRunDatabaseHelper;
	
	private String BWUSERNAME = "";
	private String BWUpictures = "";
	private String BWUStringID;
	private UUID BWUID;
	
	private int countnewMessage = 0;
	//use stores
	private static String BWOUSERNAME = "";
	private static String BWOUpictures = "";

	private static String BWOUStringID;
	private static UUID BWOUID;
	private String RunUrl;
	
	private BWUser mBWUser;
	private BWOUser mBWOUser;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	
	/*Fields*/
	private TextView mErrorTextView;
	
	private Button updateprofileButton;
	private Button updatepasswordButton;
	private Button updatetopicsButton;
	private Button deleteprofileButton;
     
	private Intent mIntent;
	
	private Activity mActivity;
	private String newMessage;
	
	// Remote profile service and its query parameters
	private static final String ENDPOINT = "https://service.example/app/MANAGEprofile.php";
    
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String GETOPTION = "getOption";
	private static final String PARAMS_OPTION = "7";
	private static final String PARAMS_TEXT = "text";
	
	//Dialog identifier
	private static final String DIALOG_DELETE_PROFILE = "deleteProfile";
	//Request codes
	private static final int REQUEST_DELETE_PROFILE = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.mActivity = activity;
		
		//For new/ number of messages
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
        		.getInt("countnewMessage", 0);
        newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
        		.getString("newMessage",null);  
		
		
		//Initial redirect to the registration/login screen for the user
		//This is because if user has registered; there isn't a need to do this
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(activity)
        		.getString("userName",null);  
		
		//Determine if the BWUStringID is not null
		if (BWUStringID != null){
			//Need to validate if BWUStringID field is empty
			if(BWUStringID.equals("")){
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			}else{
			
				BWUID = UUID.fromString(BWUStringID);
	        	
				BWUserLab.get(mActivity);
	            mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		        
	            if (mBWUser == null){
	            	
	        		mIntent = new Intent(mActivity, UStartCrimeActivity.class);
	        		startActivity(mIntent);
	        	}
            }
		}else{
			
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedIntanceState){
		super.onCreate(savedIntanceState);
		
		//Change the title to the user preferences page
		mActivity.setTitle(R.string.user_preferences_label);
		
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		mRunDatabaseHelper = new RunDatabaseHelper(mActivity);
		mOUBWSearchFetchr = new OUBWSearchFetchr();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_preferences, parent, false);
		
		//Determine if there is an error
		mErrorTextView= (TextView)v.findViewById(R.id.user_error_textView);
				
		//Functionality of updating profile button here:  
		updateprofileButton = (Button)v.findViewById(R.id.user_preferences_update_profile_button);
		updateprofileButton.setEnabled(true);
		updateprofileButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Set intent with the activity for the profile Fragment
				mIntent = new Intent(getActivity(), UPreferenceProfileActivity.class);
				startActivity(mIntent);
				}
		});	
		
		//Functionality of updating password button here:
		updatepasswordButton = (Button)v.findViewById(R.id.user_preferences_update_password_button);
		updatepasswordButton.setEnabled(true);
		updatepasswordButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Set intent with the activity for the password fragment
				mIntent = new Intent(getActivity(), UPreferencePasswordActivity.class);
				startActivity(mIntent);
				}
		});	
				
		//Functionality of updating topics for the user here: 
		updatetopicsButton = (Button)v.findViewById(R.id.user_preferences_update_topics_button);
		updatetopicsButton.setEnabled(true);
		updatetopicsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Set intent with the activity for the topics Fragment
				mIntent = new Intent(getActivity(), UPreferenceCrimeActivity.class);
				startActivity(mIntent);
				}
			});
		
		//Functionality of deleting account here: 
		deleteprofileButton = (Button)v.findViewById(R.id.user_preferences_update_delete_profile_button);
		deleteprofileButton.setEnabled(true);
		deleteprofileButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				DialogDeleteProfileFragment dialog = new DialogDeleteProfileFragment();
				dialog.setTargetFragment(UPreferenceStartFragment.this, REQUEST_DELETE_PROFILE);
				dialog.show(fm, DIALOG_DELETE_PROFILE);
				}
		});
		
		return v;
	}
	/*
	 * Helper method to delete the UUID information from the database
	 */
	public void deleteBWUser(BWUser bwuser){
		mRunDatabaseHelper.CreateTable(1);
		mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwBWUID(bwuser,3,BWUID);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		
		super.onPrepareOptionsMenu(menu);
				
		MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
		
		
		if (countnewMessage > 0){
			
			toggleMessageItem.setTitle((countnewMessage)+" ");
	        
	        toggleMessageItem.setVisible(true);        
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		//This is the rsult back from the DialogDeleteProfileFragment activity
		if(requestCode == REQUEST_DELETE_PROFILE){
			//This will return a Boolean result in data
			Boolean ifSelected = (Boolean)data
					.getSerializableExtra(DialogDeleteProfileFragment.EXTRA_DELETE_PROFILE);
			//Determine the condition if one has selected deleting profile
			if(ifSelected){
				
				//This should then delete from the remote database
				try{
					RunUrl = Uri.parse(ENDPOINT)
							.buildUpon()
							.appendQueryParameter(GETOPTION,PARAMS_OPTION)
							.appendQueryParameter(GETUSERUN,BWUStringID)
							.build().toString();
					
					mOUBWSearchFetchr.runUrl(RunUrl);
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
				}catch(Exception e){
					
				}
				
	            //Go back to the start page
				mIntent = new Intent(getActivity(), UStartCrimeActivity.class);
				startActivity(mIntent);
				//Can delete using the helper object BWUSER methods
				try{
					//This deletes the object for the database of the local device where BWUID is current
					deleteBWUser(mBWUser);
				}catch(Exception e){
					//Do nothing
				}
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_fragment, menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menu_item_search:
				
				mIntent = new Intent(getActivity(), OUBWListActivity.class);
				startActivity(mIntent);	
			
				return true;
			case R.id.menu_item_messages:
				
				//Start polling
				 	PollService.setServiceAlarm(mActivity, true);
				 	
		            //Internet service and feeds
				    PollInternetService.setServiceAlarm(mActivity, true);
				    
				    PollFeedService.setServiceAlarm(mActivity, true);
					
				    //Start activity for the message page
					mIntent = new Intent(mActivity, UMessageCrimeActivity.class);
					startActivity(mIntent);
				  
				 return true;
			case R.id.menu_item_addmedia:
				 
		        mIntent = new Intent(mActivity, BWUAddMediaActivity.class);
		        startActivity(mIntent);
								
				return true;
			case R.id.menu_item_feed:
				
				mIntent = new Intent(mActivity, BWUFeedActivity.class);
				startActivity(mIntent);
				
				return true;
			case R.id.menu_item_profile:
				
				mIntent = new Intent(getActivity(), BWUTabActivity.class);
				startActivity(mIntent);
				
				return true;
			case R.id.menu_item_preferences:
				//Already on the preferences page
				return true;
			case R.id.menu_item_contactus:
				
				mIntent = new Intent(mActivity, BWUContactUsActivity.class);
				startActivity(mIntent);
				
				return true;
			case R.id.menu_item_logout:
				
				mIntent = new Intent(getActivity(), UStartCrimeActivity.class);
				startActivity(mIntent);
				
				return true;
			default:
				return super.onOptionsItemSelected(item);			
		}
	}
}
