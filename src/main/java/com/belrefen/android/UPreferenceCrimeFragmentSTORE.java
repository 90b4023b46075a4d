/*
 * Lets a signed-in user edit their profile: an about text, five picture entries, a search distance
 * and which genders they want. onAttach reads the stored user name from the default shared
 * preferences and opens UStartCrimeActivity when that name is missing, empty or unknown to
 * BWUserLab. onCreate then loads that user into bwuser. onCreateView fills the widgets from bwuser
 * and attaches listeners that check input, keep accepted values in the u-prefixed fields and write
 * them onto bwuser. The Done button checks that every value is set, sends the about text and
 * joined pictures to the server as query parameters, and writes bwuser to the local database.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UPreferenceCrimeFragmentSTORE extends Fragment {
	private static final String TAG = "UPreferenceCrimeFragmentSTORE";
	private String insertsep = "\u2021\ufb02";
	/**
	 * Separator between the five picture entries: Done joins them with it and onCreateView splits
	 * on it, so both sides must use this same value.
	 */
	private String insertsep1 = "\u2030";

   	private EditText mAboutField;//about
	private EditText mPhoto1EditText;
	private EditText mPhoto2EditText;
	private EditText mPhoto3EditText;
	private EditText mPhoto4EditText;
	private EditText mPhoto5EditText;

	private TextView mPhoto1TextView;
	private TextView mPhoto2TextView;
	private TextView mPhoto3TextView;
	private TextView mPhoto4TextView;
	private TextView mPhoto5TextView;
	
	private TextView mErrorTextView;
	private RunDatabaseHelper mRunDatabaseHelper;
	
    private TextView mDistanceTextView;//current distance
    private SeekBar mDistanceSeekBar;//distance user is looking for
    private CheckBox mMenCheckBox;
    private CheckBox mWomenCheckBox;
    private Button mDoneButton;

    
    //user objects
    private int uDistance;
    /**
     * Values the form has accepted so far; Done refuses to save until uAbout, uDistance and all
     * five uPhoto fields are set and at least one of uMen or uWomen is true.
     */
    private String uAbout;
    private boolean uMen;
    private boolean uWomen;
    UUID uId;
    String uEmail;
    

    /**
     * Set only from the stored pictures or from text that passes the photo check, so a rejected
     * edit leaves the previous value in place.
     */
    private String uPhoto1;
    private String uPhoto2;
    private String uPhoto3;
    private String uPhoto4;
    private String uPhoto5;
    
    private UUID BWUID;
    private String BWUStringID;
	private BWUser mBWUser;
	private Intent mIntent;
    
	private String uPictures;
	private String[] tokens;
	/**
	 * Starts as an empty user so onCreateView always has an object to read; onCreate replaces it
	 * with the user BWUserLab returns when one is found.
	 */
	private BWUser bwuser = new BWUser();
	private Date uJoinedDate = new Date();
	/**
	 * Gives year-month-day with 24-hour time; ServerDate is first formatted when the fragment is
	 * built and formatted again each time Done saves.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
		
		private SimpleDateFormat stf = new SimpleDateFormat ("HH:mm:ss");
		private String ServerTime = stf.format(uJoinedDate);
		
	private Activity mActivity;
	/**
	 * Base address that Done extends with query parameters.
	 */
	private static final String ENDPOINT = "https://app-server.example/MANAGEbaewatch.php";
    private String RunUrl;
	private OUBWSearchFetchr mOUBWSearchFetchr;
    
	//options paramaters keys
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSEREMAIL = "getUSEREMAIL";
	private static final String GETUSERABOUT = "getUSERABOUT";
	private static final String GETUSERPROFPIC = "getUSERPROFPIC";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";

	//options paramaters V
	private static final String PARAMS_OPTION = "11";
	private static final String PARAMS_TEXT ="text";

	
	/**
	 * Runs before onCreate, so BWUID is set by the time onCreate looks the user up. When the user
	 * is not found, UStartCrimeActivity is started, but this method still returns normally and the
	 * fragment goes on being created.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userName", null);
		
		if (BWUStringID != null) {
			if(BWUStringID.equals("")) {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent); 
			}else {
						// UUID.fromString throws IllegalArgumentException if the stored name is
						// not in UUID form.
						BWUID = UUID.fromString(BWUStringID);
						//get a BWUser from BWUserLab
						BWUserLab.get(mActivity);

						mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
						if(mBWUser == null) {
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
	    public void onCreate(Bundle savedIntanceState) {
	        super.onCreate(savedIntanceState);
	        getActivity().setTitle(R.string.user_preferences_label);
		    // Retained across configuration changes, so the fields and bwuser keep their values
		    // instead of being rebuilt.
		    setRetainInstance(true);
	        //Notify FragmentManager that this fragment needs to receive menu callbacks
	        //Without line below onCreateOptionsMenu will never be called
	        setHasOptionsMenu(true);
	        // Done sends through the fetcher and updates the local row through the helper
	        mOUBWSearchFetchr = new OUBWSearchFetchr();
	        mRunDatabaseHelper = new RunDatabaseHelper(getActivity());
	        
			 // Looks the user up only when the lab holds at least one user; otherwise bwuser stays
			 // the empty user from its initializer.
			 if(BWUserLab.get(getActivity()).getBWUsers().size() != 0) {
				BWUser signedinbwuser = BWUserLab.get(getActivity()).getBWUser(BWUID); // the signed-in user, as onAttach found it
				if(signedinbwuser != null) {
					uId = signedinbwuser.getBWUID();
					uEmail = signedinbwuser.getBWUserEmail();
					
						// Looks the user up again by the UUID of the same user, so bwuser becomes
						// that user and later edits go to the object the lab returned.
						bwuser =  BWUserLab.get(getActivity()).getBWUser(uId);
						}
				}
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
	    		Bundle savedInstanceState) {
	    	//inflate user preference layout view
	        View v = inflater.inflate(R.layout.fragment_preferencesstore, parent, false);
	        
	        mErrorTextView = (TextView)v.findViewById(R.id.user_error_textView);

	        mAboutField = (EditText)v.findViewById(R.id.user_preferences_about_editText);
	        // Text is set before the watcher is attached, so loading the stored value does not run
	        // the watcher; with nothing stored, uAbout stays null and Done fails until the user
	        // types.
	        if(bwuser.getBWUserAbout() != null){
	        mAboutField.setText(uAbout = bwuser.getBWUserAbout());}
	        
	        mAboutField.addTextChangedListener(new TextWatcher(){
                // Any edit hides the current error message.
                public void onTextChanged(CharSequence text, int start, int before, int count){
                	//Required by TextWatcher
                	mErrorTextView.setVisibility(View.INVISIBLE);
                }
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                	//Required by TextWatcher
                }
    			public void afterTextChanged(Editable editable) {
                    // Quotes are dropped from the stored value but not from the field: typing it's
                    // puts its into uAbout and bwuser while the field still shows it's.
                    if(editable != null){
                    	//No apostrophes or quotes, security precaution
                    	uAbout = editable.toString().replaceAll("'", "").replaceAll("\"", "");
                    	bwuser.setBWUserAbout(uAbout);
                	}
                }
            });
	        
	        //user mPhotoEditText
	        if(bwuser.getBWUserpictures() != null){
	        // five slots: a field of fewer pictures leaves the missing ones null
	        tokens = java.util.Arrays.copyOf(bwuser.getBWUserpictures().split(insertsep1), 5);}
	        
	        mPhoto1EditText = (EditText)v.findViewById(R.id.user_photos1_editText);
	        // tokens exists only when pictures are stored, so that check must come first. The null
	        // check covers padding: a stored value with two entries gives [a, b, null, null, null]
	        // and leaves fields three to five empty. split drops trailing empty entries, and
	        // copyOf keeps only the first five.
	        if(bwuser.getBWUserpictures() != null && tokens[0] != null){
	        	mPhoto1EditText.setText(tokens[0]);
	        	uPhoto1 = tokens[0];
	        }
	        
	        mPhoto1EditText.addTextChangedListener(new TextWatcher(){
                // Android calls onTextChanged before afterTextChanged, so the error is hidden
                // first and shown again only when the new text fails the check.
                public void onTextChanged(CharSequence text, int start, int before, int count){
                	//Required by TextWatcher
                	mErrorTextView.setVisibility(View.INVISIBLE);
                }
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                	//Required by TextWatcher
                }
    			public void afterTextChanged(Editable editable) {
    				//photo hint validation
    				if(editable.toString().length() > 20 && editable.toString().indexOf("/") != -1 && editable.toString().indexOf(".") != -1){
                    if(editable != null){
                    	uPhoto1 = editable.toString();
                	}
    				}else{
    					mErrorTextView.setText(R.string.user_error_photo_hint);
    					mErrorTextView.setVisibility(View.VISIBLE);
    				}
                }
            });
	
	        mPhoto2EditText = (EditText)v.findViewById(R.id.user_photos2_editText);
	        if(bwuser.getBWUserpictures() != null && tokens[1] != null){
	        	mPhoto2EditText.setText(tokens[1]);
	        	uPhoto2 = tokens[1];
	        }
	        
	        mPhoto2EditText.addTextChangedListener(new TextWatcher(){
	        	public void onTextChanged(CharSequence text, int start, int before, int count){
                	//Required by TextWatcher
                	mErrorTextView.setVisibility(View.INVISIBLE);
                }
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                	//Required by TextWatcher
                }
    			// Same check as the first picture field, storing into uPhoto2.
    			public void afterTextChanged(Editable editable) {
    				//photo hint validation
    				if(editable.toString().length() > 20 && editable.toString().indexOf("/") != -1 && editable.toString().indexOf(".") != -1){
            	        if(editable != null){
            	        	uPhoto2 = editable.toString();
            	    	}
    				}else{
    					mErrorTextView.setText(R.string.user_error_photo_hint);
    					mErrorTextView.setVisibility(View.VISIBLE);
    				}
            	    }
        	    });
	        
	        mPhoto3EditText = (EditText)v.findViewById(R.id.user_photos3_editText);
	        if(bwuser.getBWUserpictures() != null && tokens[2] != null){
	        	mPhoto3EditText.setText(tokens[2]);
	        	uPhoto3 = tokens[2];
	        }
	        
	        mPhoto3EditText.addTextChangedListener(new TextWatcher(){
	        	public void onTextChanged(CharSequence text, int start, int before, int count){
    	        	//Required by TextWatcher
    	        	mErrorTextView.setVisibility(View.INVISIBLE);
    	        }
	            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	            	//Required by TextWatcher
	            }
				// Same check as the first picture field, storing into uPhoto3.
				public void afterTextChanged(Editable editable) {
					//photo hint validation
	            	if(editable.toString().length() > 20 && editable.toString().indexOf("/") !=-1 && editable.toString().indexOf(".") !=-1) {
	            	        if(editable != null){
	            	        	uPhoto3 = editable.toString();
	            	    	}
					}else{
						mErrorTextView.setText(R.string.user_error_photo_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					}
	            	    }
	        	    });
	        
	        mPhoto4EditText = (EditText)v.findViewById(R.id.user_photos4_editText);
	        if(bwuser.getBWUserpictures() != null && tokens[3] != null){
	        	mPhoto4EditText.setText(tokens[3]);
	        	uPhoto4 = tokens[3];
	        }
	        
	        mPhoto4EditText.addTextChangedListener(new TextWatcher(){
    	        public void onTextChanged(CharSequence text, int start, int before, int count){
    	        	//Required by TextWatcher
    	        	mErrorTextView.setVisibility(View.INVISIBLE);
    	        }
	            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	            	//Required by TextWatcher
	            }
				// Same check as the first picture field, storing into uPhoto4.
				public void afterTextChanged(Editable editable) {
					//photo hint validation
	            	if(editable.toString().length() > 20 && editable.toString().indexOf("/") !=-1 && editable.toString().indexOf(".") !=-1) {
	            	        if(editable != null){
	            	        	uPhoto4 = editable.toString();
	            	    	}
					}else{
						mErrorTextView.setText(R.string.user_error_photo_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					}
	            	    }
	        	    });
	        
	        mPhoto5EditText = (EditText)v.findViewById(R.id.user_photos5_editText);
	        if(bwuser.getBWUserpictures() != null && tokens[4] != null){
	        	mPhoto5EditText.setText(tokens[4]);
	        	uPhoto5 = tokens[4];
	        }
    
	        mPhoto5EditText.addTextChangedListener(new TextWatcher(){
	        	public void onTextChanged(CharSequence text, int start, int before, int count){
    	        	//Required by TextWatcher
    	        	mErrorTextView.setVisibility(View.INVISIBLE);
    	        }
	            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	            	//Required by TextWatcher
	            }
	            // Same check as the first picture field, storing into uPhoto5.
	            public void afterTextChanged(Editable editable) {
	            	//photo hint validation
	            	if(editable.toString().length() > 20 && editable.toString().indexOf("/") !=-1 && editable.toString().indexOf(".") !=-1) {
	            	        if(editable != null){
	            	        	uPhoto5 = editable.toString();
	            	    	}
	            	}else{
	            		mErrorTextView.setText(R.string.user_error_photo_hint);
	            		mErrorTextView.setVisibility(View.VISIBLE);
	            	}
	        	}
	        });
        	    
	        //user mDistanceSeekBar
	        mDistanceSeekBar = (SeekBar)v.findViewById(R.id.user_preferences_distance_seekBar);
			mDistanceTextView = (TextView)v.findViewById(R.id.user_preferences_distance_textView);
			// Progress runs from 0 to 100; 0 is shown and saved as 1, so once the bar is released
			// the distance is at least 1.
			mDistanceSeekBar.setMax(100);
	
			mDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()  {
			 public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				 		if(progresValue > 0){
				 		mDistanceTextView.setText(String.valueOf(progresValue));
				 		}else{
					 	mDistanceTextView.setText(String.valueOf(1));
				 		}
					 }
			
			 public void onStartTrackingTouch(SeekBar seekBar) {
			
			 	}
			
			 // The distance reaches bwuser only when a drag ends, not on each step, and setting
			 // the progress in code does not change it.
			 public void onStopTrackingTouch(SeekBar seekBar){
				 	if(seekBar.getProgress() > 0) {
					 	uDistance = seekBar.getProgress();
					}else{
						uDistance = 1;				 	
					}
					bwuser.setBWUserDistance(uDistance);
			 	}
			});
			// Set after the listener is attached, so the distance label is refreshed through
			// onProgressChanged when the value changes; a stored 0 leaves uDistance at 0, and Done
			// fails until the bar is released.
			mDistanceSeekBar.setProgress(uDistance = bwuser.getBWUserDistance()); // the stored distance stands until the bar is moved
	        
	        //user mMenCheckBox
	        mMenCheckBox = (CheckBox)v.findViewById(R.id.user_preferences_gender_men_checkBox);
	        // The gender boxes load only when pictures are stored; otherwise uMen and uWomen stay
	        // false and Done fails until a box is checked. Loading happens before the listener is
	        // attached, so no error is shown.
	        if(bwuser.getBWUserpictures() != null){
	        mMenCheckBox.setChecked(uMen = bwuser.isBWUserMenPreference());
	        }
	        
			mMenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
	            	//resets textview error after user has checked box
	            	mErrorTextView.setVisibility(View.INVISIBLE);
	            	uMen = isChecked;
		            //Catch gender errors
					if(!uMen && !uWomen){
		            	mErrorTextView.setText(R.string.user_error_gender_hint);
		            	mErrorTextView.setVisibility(View.VISIBLE);
		            }else{
					bwuser.setBWUserMenPreference(isChecked);
	               	}
	            }
	        });
	        
	        //user mWomenCheckBox
	        mWomenCheckBox = (CheckBox)v.findViewById(R.id.user_preferences_gender_women_checkBox);
	        if(bwuser.getBWUserpictures() != null){
	        mWomenCheckBox.setChecked(uWomen = bwuser.isBWUserWomenPreference());
	        }
				mWomenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		            // Mirror of the men box, writing the women preference.
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		            	//resets textview error after user has checked box
		            	mErrorTextView.setVisibility(View.INVISIBLE);
		            	uWomen = isChecked;
		            	//Catch gender errors
						if(!uMen && !uWomen){
			            	mErrorTextView.setText(R.string.user_error_gender_hint);
			            	mErrorTextView.setVisibility(View.VISIBLE);
			            }else{
						bwuser.setBWUserWomenPreference(isChecked);
			               	}
		            }
		        });
			//user mDoneButton
			mDoneButton = (Button)v.findViewById(R.id.user_done_button);
			mDoneButton.setEnabled(true);
			
			mDoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mErrorTextView.setVisibility(View.INVISIBLE);
					//Catch errors
					if(uAbout == null || uDistance == 0 || uPhoto1 == null || uPhoto2 == null || uPhoto3 == null || uPhoto4 == null || uPhoto5 == null){
		            	mErrorTextView.setText(R.string.user_error);
		            	mErrorTextView.setVisibility(View.VISIBLE);
		            }else if(!uMen && !uWomen){
		            	mErrorTextView.setText(R.string.user_error);
		            	mErrorTextView.setVisibility(View.VISIBLE);
		            }else {
				   
		            	// Joins the entries in slot order to match the split in onCreateView: p1,
		            	// separator, p2 and so on up to p5, with no separator at either end.
		            	uPictures = uPhoto1+insertsep1+uPhoto2+insertsep1+uPhoto3+insertsep1+uPhoto4+insertsep1+uPhoto5;
		       			bwuser.setBWUserpictures(uPictures);
		       			// Refreshed on every save, so the join date parameter carries the time of
		       			// this save.
		       			uJoinedDate = new Date();
		       			ServerDate = sdf.format(uJoinedDate);
		       			ServerTime = stf.format(uJoinedDate);
		       			
		        		//Prepare for sync data 
		        		RunUrl = Uri.parse(ENDPOINT).buildUpon()
                                .appendQueryParameter(GETOPTION,PARAMS_OPTION)
		        		  		.appendQueryParameter(GETUSERUN,BWUStringID)
		        		  		.appendQueryParameter(GETUSEREMAIL,uEmail)
			        		    .appendQueryParameter(GETUSERABOUT,uAbout)
			        		    .appendQueryParameter(GETUSERPROFPIC,uPictures)
			        			.appendQueryParameter(GETUSERJOINDATE, ServerDate)
                                .build().toString();

                        // Uri.Builder percent-encodes each query value before the request is made.
                        // A failed request only prints its stack trace; the local save below still
                        // runs.
                        try {
                            mOUBWSearchFetchr.runUrl(RunUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

    	        	// Runs after the request whether or not it succeeded; what the 2 selects is
    	        	// decided by RunDatabaseHelper.
    	        	mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwBWUID(bwuser, 2, BWUID);
	                }
				}
				
			});
			
			return v;
	    }
	   
	    public void updateBWUser(BWUser bwuser) {
	    	mRunDatabaseHelper.UpdateTable("bwuser", "bwusername=2",  "BWUID", "1", 1);
	        }
	    
	    @Override
	   	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
	   		super.onCreateOptionsMenu(menu, inflater);
	   		inflater.inflate(R.menu.menu_bw_fragment, menu);
	   	}
	   	//called when a menu item is selected from menu
	   	@Override
	   	public boolean onOptionsItemSelected(MenuItem item) {
	   		// Search, profile and logout all open OUBWListActivity; messages opens
	   		// UMessageListActivity and preferences opens UPreferenceCrimeActivitySTORE. Each
	   		// handled item returns true, and other items go to the superclass.
	   		switch (item.getItemId()) {
			case R.id.menu_item_search:
				mIntent = new Intent(getActivity(), OUBWListActivity.class);
				startActivity(mIntent);
	   			return true;
			case R.id.menu_item_messages:
				mIntent = new Intent(getActivity(), UMessageListActivity.class);
				startActivity(mIntent);
	   			return true;
	   		case R.id.menu_item_profile:
				mIntent = new Intent(getActivity(), OUBWListActivity.class);
				startActivity(mIntent);
	   			return true;
			case R.id.menu_item_preferences:
				mIntent = new Intent(getActivity(), UPreferenceCrimeActivitySTORE.class);
				startActivity(mIntent);
	   			return true;
			case R.id.menu_item_logout:
				mIntent = new Intent(getActivity(), OUBWListActivity.class);
				startActivity(mIntent);
	   			return true;
	   		default:
	   			return super.onOptionsItemSelected(item);
			}
	   	}

		
}
