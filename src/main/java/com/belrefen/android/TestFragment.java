/*
 * Checks on attach that a stored user id names a known user, and otherwise opens
 * UStartCrimeActivity. It then shows three password fields and a done button that posts the stored
 * id to a fixed endpoint. onAttach parses the preference "userName" into BWUID, and onCreateView
 * reuses that BWUID to load mBWUser again, so the attach step has to run first, as the fragment
 * lifecycle ensures. Each field's watcher hides the error view while typing and shows a size hint
 * when the text is shorter than 8 characters. The upload runs in an AsyncTask that shows a loading
 * hint in the same error view.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TestFragment extends Fragment {
	
	
    
	/**
	 * Set in onAttach and used as the context for preferences, intents and BWUserLab lookups.
	 */
	private Activity mActivity;
	private TextView mErrorTextView;
    
    private EditText abouteditText;
    
	private Intent mIntent;

	private EditText oldpasswordeditText;
	private EditText confirmoldpasswordeditText;
	private EditText newpasswordeditText;
	
    private Button doneButton;
    
    /**
     * Raw preference value: parsed into BWUID and also sent as the form value by the upload task.
     */
    private String BWUStringID;
    private UUID BWUID;
    private BWUser mBWUser;
    
    private static String BWOUStringID;
    private static UUID BWOUID;
    private BWOUser mBWOUser;
    
	/**
	 * The three fields below take a field's text only when it has 8 or more characters, so
	 * shortening text below 8 leaves the earlier value in place (null if none was ever long
	 * enough).
	 */
	private String uOldPassword;
	private String uConfirmOldPassword;
	private String uNewPassword;
    
    
    private static final String TAG = "TestFragment";
    private OUBWSearchFetchr mOUBWSearchFetchr;

    /**
     * The upload task started by the done button posts to this address.
     */
    private static final String ENDPOINT_TEST_HANDLE_USERNAME_ZEROS = "https://server.example/belrefen/testhandleusernameZEROs.php";

    
    private static String BWOUSERNAME = "";
    private static String BWOUpictures = "";
  
    private Drawable BWOUpicturedrawable;

    	
	
    private static final String GETOPTION = "getOption";

	private static final String GETOTHERUSERUN = "getOtherUSERUN";
	private static final String GETOTHERUSERDISPLAYNAME = "getOtherUSERDISPLAYNAME";
	private static final String GETOTHEREUSERPROFPIC = "getOtherUSERPROFPIC";
	
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String GETUSERPROFPIC = "getUSERPROFPIC";
	
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";			
    

           
    private static final String PARAMS_OPTION_2 = "2";
    private static final String PARAMS_OPTION_4 = "4";
    private static final String PARAMS_OPTION_6 = "6";
    
    private static final String KEY_INDEX = "index";
    		
	    

   /**
    * Both strings are formatted once, when the fragment object is built, from the moment of
    * construction; nothing here updates them later.
    */
   private Date uJoinedDate = new Date();
   private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private String ServerDate = sdf.format(uJoinedDate);  
   
   private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
   private String ServerTime = stf.format(uJoinedDate);  
   
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	
		
		//BW USER

	    
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Null when the key was never stored.
		BWUStringID = preferences.getString("userName", null);
		
		if(BWUStringID != null)
		{
		    // An empty stored id is handled the same way as a missing one.
		    if(BWUStringID.equals(""))
		    {
			    mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			    startActivity(mIntent);
		    }
		    else
		    {
			    
				
				// UUID.fromString throws IllegalArgumentException when the stored text is not in
				// UUID form.
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				
				// The id parses but matches no known user, so the start screen is opened.
				if(mBWUser == null)
				{
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				    startActivity(mIntent);
				}
				
		    }

		}
		else
		{

		    mIntent = new Intent(mActivity, UStartCrimeActivity.class);
		    startActivity(mIntent);
		    
		}
		
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the parent
		// itself.
		View v = inflater.inflate(R.layout.fragment_preferences_password, parent, false);
		
		

		BWUserLab.get(mActivity);
		// Uses BWUID from onAttach; when the preference was missing or empty, BWUID was never set
		// and stays null.
		mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		
		mErrorTextView = (TextView)v.findViewById(R.id.user_error_textView);
		
		
	    oldpasswordeditText =(EditText)v.findViewById(R.id.user_preferences_update_oldpassword_editText);
	    oldpasswordeditText.setEnabled(true);
	    oldpasswordeditText.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence c, int start, int before, int count) 
	        {
	    		// onTextChanged runs before afterTextChanged, so the hint is hidden here and shown
	    		// again below if the text is still too short.
	    		mErrorTextView.setVisibility(View.INVISIBLE);
	            
	        }
	        
	        

			public void beforeTextChanged(CharSequence c, int start, int count,  int after) 
			{}
	        
	        public void afterTextChanged(Editable c) 
	        {
	          
	        	if(c !=null)
	        	{
		        	// Example: 7 characters show the size hint and store nothing; 8 characters are
		        	// stored in uOldPassword.
		        	if(c.toString().length() < 8){
		        		mErrorTextView.setText(R.string.user_error_text_size_hint);
		        		mErrorTextView.setVisibility(View.VISIBLE);
		        	}
		        	else{
		        		uOldPassword = c.toString();
		        	}
	        	}
	        	
	          
	        	
	        }
	    }); 
	 

	    confirmoldpasswordeditText =(EditText)v.findViewById(R.id.user_preferences_update_confirm_oldpassword_editText);
	    // Same rules as the old-password field, storing into uConfirmOldPassword.
	    confirmoldpasswordeditText.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence c, int start, int before, int count) 
	        {
	    		mErrorTextView.setVisibility(View.INVISIBLE);
	            
	        }
	        
	        

			public void beforeTextChanged(CharSequence c, int start, int count,  int after) 
			{}
	        
	        public void afterTextChanged(Editable c) 
	        {
	          
	        	if(c !=null)
	        	{
		        	if(c.toString().length() < 8){
		        		mErrorTextView.setText(R.string.user_error_text_size_hint);
		        		mErrorTextView.setVisibility(View.VISIBLE);
		        	}
		        	else{
		        		uConfirmOldPassword = c.toString();
		        	}
	        	}
	        	
	          
	        	
	        }
	    }); 
	 
	    newpasswordeditText =(EditText)v.findViewById(R.id.user_preferences_update_newpassword_editText);
	    newpasswordeditText.setEnabled(true);
	    // Same rules again, storing into uNewPassword.
	    newpasswordeditText.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence c, int start, int before, int count) 
	        {
	    		mErrorTextView.setVisibility(View.INVISIBLE);
	            
	        }
	        
	        

			public void beforeTextChanged(CharSequence c, int start, int count,  int after) 
			{}
	        
	        public void afterTextChanged(Editable c) 
	        {
	          
	        	if(c !=null)
	        	{
		        	if(c.toString().length() < 8){
		        		mErrorTextView.setText(R.string.user_error_text_size_hint);
		        		mErrorTextView.setVisibility(View.VISIBLE);
		        	}
		        	else{
		        		uNewPassword = c.toString();
		        	}
	        	}
	        	
	          
	        	
	        }
	    }); 
	    
	    
	    
	    doneButton = (Button) v.findViewById(R.id.user_preferences_done_button);
	    doneButton.setEnabled(true);
	    doneButton.setOnClickListener(new View.OnClickListener() {
		
	    	public void onClick(View v) {	
	    		// Clears any size hint before the task's onPreExecute replaces it with the loading
	    		// hint.
	    		mErrorTextView.setVisibility(View.INVISIBLE);

	    		
	    		
	        	// A fresh task is built on each click, because an AsyncTask instance can be
	        	// executed only once.
	        	uploadToServer doprocess = new uploadToServer(ENDPOINT_TEST_HANDLE_USERNAME_ZEROS);
	  	      	doprocess.execute();
	  	      	
	   
			
	    	}
	    });
	    
		

		return v;


	} 

    
	/**
	 * Sends one form POST off the UI thread and hands a fixed result string to onPostExecute.
	 */
	private class uploadToServer extends AsyncTask<Void, Void, String>  {

	   String Mresult = "Success";

	   private String mUrl;
	   
	   
	   public uploadToServer(String url) {
		   mUrl = url;
	   }
	   

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			
	   		// onPreExecute runs on the UI thread, so the loading hint appears before the network
	   		// call starts.
	   		mErrorTextView.setText(R.string.user_loading_hint);
	   		mErrorTextView.setVisibility(View.VISIBLE);

		}
		
		@Override
		protected String doInBackground(Void... arg0) {

			try
			{

	            // The form holds a single pair: the stored user id under the key GETUSERUN.
	            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair(GETUSERUN,BWUStringID));
		
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(mUrl);
		
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		
			    HttpResponse response = httpclient.execute( httppost );		
		        // The response body is read to a string and the value is not kept.
		        EntityUtils.toString(response.getEntity());
			}
			catch(Exception e)
			{//do nothing		
			}
			

			Mresult = "Success";
			
			return Mresult;

		}

		@Override
		protected void onPostExecute(String result)
		{
			// Nothing here hides the loading hint, so it stays visible until the next edit or
			// click hides the error view.
			super.onPostExecute(result);
			
		
		}
		
	}
	
	
	
		
	
	
	
}
