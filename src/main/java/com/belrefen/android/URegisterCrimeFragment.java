/*
 * Registers a new account from a name, email and password form. Three text watchers copy the typed
 * values into fields and into a shared BWUser. The register button validates them and starts
 * FetchItemsTask, which sends them as query parameters to the onboarding endpoint, together with
 * the stored country, latitude, longitude and a join timestamp. The reply's first item carries
 * Yes/No flags: when both the email and the display name are free, the user is saved to the local
 * bwuser table and to BWUserLab, its id is stored in preferences, and UPreferenceCrimeActivity
 * opens. A thumbnail thread started in onCreate attaches a downloaded profile picture to the
 * matching user.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class URegisterCrimeFragment extends VisibleFragment {

    private static final String TAG = "URegisterCrimeFragment";
	public static final String EXTRA_USER_REGISTER = "com.belrefen.android.userregister";
    
    private static final String ENDPOINT = "https://onboarding.example/belrefen/MANAGEonboarding.php";
    /**
     * Value of the getOption parameter that marks a registration request.
     */
    private static final String PARAMS_OPTION_10 = "10";
    private static final String PARAMS_OPTION_14 = "14";
    private static final String GETOPTION = "getOption";
    private static final String GETUSERUN = "getUSERUN";
    private static final String GETUSEREMAIL = "getUSEREMAIL";
    private static final String GETUSERPWD = "getUSERPWD";
    private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
    private static final String GETUSERCOUNTRY = "getUSERCOUNTRY";
    private static final String GETUSERLATITUDE = "getUSERLATITUDE";
    private static final String GETUSERLONGITUDE = "getUSERLONGITUDE";
    private static final String GETUSERJOINDATE = "getUSERJOINDATE";
    private static final String UCemail = "UCemail";
    private static final String UCphonenumber = "UCphonenumber";
    private static final String UCdisplayname = "UCdisplayname";
    
    private TextView mErrorTextView;
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private Button mRegisterButton;
    private String RunUrl;
    private ArrayList<BWOUser> mBWOUseritems;
    private String MEDIA_TYPE_PHOTO = "photo";
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    private String MEDIA_TYPE_TEXT  = "text";
    /**
     * Passed as strings to queueThumbnail as the requested profile thumbnail size.
     */
    private String thumbnailpicturewidth = "300";
    private String thumbnailpictureheight = "300";
    private ThumbnailDownloader<ImageView> mThumbnailThread;
    private Drawable drawable;
    private ImageView imageView;
    private String uName;
    private String uEmail;
    private String uPassword;
    private String uCountry = "";
    private String uLatitude = "";
    private String uLongitude = "";
    /**
     * These are evaluated when the fragment is constructed, and FetchItemsTask evaluates them
     * again so the join date reflects the moment of submission.
     */
    private Date uJoinedDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
    private String ServerTime = stf.format(uJoinedDate);
    private RunDatabaseHelper mRunDatabaseHelper;
    private OUBWSearchFetchr mOUBWSearchFetchr;
    private String checkinsert;
    private ArrayList<BWUser> mBWUsers;
    BWUser bwuser = new BWUser();
    private UUID uId = bwuser.getBWUID();
    private String BWUStringID = uId.toString();
    private File mFolder;
    private String path;
    private String parentdir;
    private String userfoldername;
    private String insertsep = "\u2021\ufb02";
    private String insertsepBase64 = "4oCh76yC";
    private String insertsep1 = "\u2030";
    private String insertsep1Base64 = "4oCw";
    private String oucontactNames = "";
    private String oucontactphoneNumbers = "";
    private String oucontactemailAddresses = "";
    private int countcontacts = 0;
    
    private Activity mActivity;
    
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
    @Override
	public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        mActivity.setTitle(R.string.user_register_button);
        // A retained instance keeps the typed values, bwuser and the thumbnail thread across
        // configuration changes, and onCreate does not run again, so the thread starts only once.
        setRetainInstance (true);
        setHasOptionsMenu(true);
        mRunDatabaseHelper = new RunDatabaseHelper(super.getActivity());
        mOUBWSearchFetchr = new OUBWSearchFetchr();
        BWUserLab.get(mActivity);
		BWOUserLab.get(mActivity);
		mBWOUseritems = BWOUserLab.get(getActivity()).getBWOUsers();
        
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
    	mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			@Override
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,
					VideoView videoView, CustomVideoController mediaController, String mediatype, String videourl) {		
	    		if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
				    // videourl carries the user's id for profile pictures
				    BWUserLab bwuserlab = BWUserLab.get(mActivity);
				    // UUID.fromString throws IllegalArgumentException if the string is not in UUID
				    // form, and a user missing from the lab is skipped.
				    BWUser bwuser = bwuserlab.getBWUser(UUID.fromString(videourl));  
				    if (bwuser != null) {
				    	bwuser.setBWUprofilepicturesbitmaps(thumbnail);
				    }
	    		}

			}	     
    	});
    	mThumbnailThread.start();
        mThumbnailThread.getLooper();
	 }

	   @Override
	   public void onDestroy() {
		   super.onDestroy();
		   // Pending requests are dropped before the thread quits; onDestroyView only clears the
		   // queue, because the retained thread outlives each view.
		   mThumbnailThread.clearQueue();
		   mThumbnailThread.quit();
	    }
	   
	   @Override
	   public void onDestroyView() {
		   super.onDestroyView();
		   mThumbnailThread.clearQueue();
	    }

    
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, parent, false);
        
        // Login Error warning.
        mErrorTextView = (TextView) v.findViewById(R.id.user_error_textView);
        
        mNameEditText = (EditText) v.findViewById(R.id.user_name_editText);
        mNameEditText.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // Any keystroke hides the current error, and afterTextChanged may show a new one.
                mErrorTextView.setVisibility(View.INVISIBLE);
            }
                
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }
                
            public void afterTextChanged(Editable c) {
                        if (c != null) {
                        	// An emptied field stores "" rather than null; the click handler
                        	// rejects that case.
                        	uName = c.toString();
                        	bwuser.setBWUserName(uName);
                        }
            }
        });
        
        mEmailEditText = (EditText) v.findViewById(R.id.user_email_editText);
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                mErrorTextView.setVisibility(View.INVISIBLE);
            }
                
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }
                
            public void afterTextChanged(Editable c) {
                        if (c != null) {
                        	if (c.toString().length() > 3 && c.toString().indexOf("@") != -1 && c.toString().indexOf(".") != -1) {
                        		uEmail = c.toString();
                        		bwuser.setBWUserEmail(uEmail);
	                        } else {   
	                        	//Email must contain "@" and ".": an earlier valid address no longer stands
	                        	uEmail = null;
	                        	mErrorTextView.setText(R.string.user_error_email_hint);
	                        	mErrorTextView.setVisibility(View.VISIBLE);
	                        }	
                        }
            }
            
        });
        
		mPasswordEditText = (EditText) v.findViewById(R.id.user_password_editText);
		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
				
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}
				
			public void afterTextChanged(Editable c) {
						if (c != null) {
							if (c.toString().length() < 8) {
								mErrorTextView.setText(R.string.user_error_text_size_hint);
								mErrorTextView.setVisibility(View.VISIBLE);
							}						
							uPassword = c.toString();
							bwuser.setBWUserPassword(uPassword);
						}
			}
		});		
        
        mRegisterButton = (Button) v.findViewById(R.id.user_register_button);
        mRegisterButton.setEnabled(true);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
         		
            	// Reset Error TextView
            	mErrorTextView.setVisibility(View.INVISIBLE);
     	
            	// Null means a field was never typed into or the email was invalidated; checks run
            	// in the order null, then empty, then length, so one message appears per click.
            	if (uName != null && uEmail != null && uPassword != null) {
     				if ((uName.equals("")) || (uEmail.equals("")) || (uPassword.equals(""))) {
     					mErrorTextView.setText(R.string.user_error);
     					mErrorTextView.setVisibility(View.VISIBLE);
     				} else {
     					if (uPassword.length() < 8) {
     						mErrorTextView.setText(R.string.user_error_text_size_hint);
     						mErrorTextView.setVisibility(View.VISIBLE);
     					} else {
     					// Save User to Database and Server.
     					bwuser.setBWUserPassword(uPassword);
     		            // A new task is created for each click because an AsyncTask instance can
     		            // execute only once.
     		            new FetchItemsTask().execute();
     					}
     				}
            	} else {
            		mErrorTextView.setText(R.string.user_error);
 					mErrorTextView.setVisibility(View.VISIBLE);
            	}
             }
        });

        return v;
    }
    
    private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<BWOUser>> {
    	
		@Override
		protected ArrayList<BWOUser> doInBackground(Void... params) {
			uJoinedDate = new Date();
    		ServerDate = sdf.format(uJoinedDate);
    		ServerTime = stf.format(uJoinedDate);
    		// Keys read from default preferences; getString returns null when a key was never
    		// saved.
    		uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userlocation", null);
    		uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLatitude", null);
    		uLongitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLongitude", null);
    		// Builds the request from option 10, the user id, email, password, display name,
    		// country, coordinates and ServerDate. This local RunUrl hides the field with the same
    		// name.
    		String RunUrl = Uri.parse(ENDPOINT).buildUpon()
					.appendQueryParameter(GETOPTION, PARAMS_OPTION_10)
					.appendQueryParameter(GETUSERUN, uId.toString())
					.appendQueryParameter(GETUSEREMAIL, uEmail)
					.appendQueryParameter(GETUSERPWD, uPassword)
					.appendQueryParameter(GETUSERDISPLAYNAME, uName)
					.appendQueryParameter(GETUSERCOUNTRY, uCountry)
					.appendQueryParameter(GETUSERLATITUDE, uLatitude)
					.appendQueryParameter(GETUSERLONGITUDE, uLongitude)
					.appendQueryParameter(GETUSERJOINDATE, ServerDate)
                    .build().toString();
    		
    		BWOUserLab.get(mActivity);
    		// Empties the shared BWOUserLab list before the fetch refills it.
    		BWOUserLab.get(mActivity).clearBWOUser();
			return new OUBWSearchFetchr().fetchItems(RunUrl);
		}
		
		@Override	
		protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
			mBWOUseritems = bwouseritems;
			// An empty reply is treated as a connection failure.
			if (mBWOUseritems.isEmpty() || mBWOUseritems.size() == 0) {
		    	// Error
				mErrorTextView.setText(R.string.user_error_internet);
				mErrorTextView.setVisibility(View.VISIBLE);
			} else {
				// Only the first item's fields are read as flags: About means the email is taken,
				// UserName means the display name is taken, and picturetitles means the id already
				// exists. The checks are independent, so if both About and UserName are "Yes" the
				// display-name hint overwrites the email hint.
				if (mBWOUseritems.get(0).getBWOUAbout().equals("Yes")) {
		    		// Email already exist.
		    		mErrorTextView.setText(R.string.user_error_duplicate_profile_hint);
					mErrorTextView.setVisibility(View.VISIBLE);
		    	}
				if (mBWOUseritems.get(0).getBWOUserName().equals("Yes")) {
		    		// Display Name Used by someone else.
		    		mErrorTextView.setText(R.string.user_error_duplicate_profilename_hint);
					mErrorTextView.setVisibility(View.VISIBLE);
		    	}
				if (mBWOUseritems.get(0).getBWOUpicturetitles().equals("Yes")) {
		    		// UUID Exist in database.
		    		BWUStringID = mBWOUseritems.get(0).getBWOUStringID();
		    		uId = UUID.fromString(BWUStringID);
		    	}
				// Registration continues only when both the name flag and the email flag read
				// "No"; any other value stops here with no message beyond the ones above.
				if (mBWOUseritems.get(0).getBWOUserName().equals("No") && mBWOUseritems.get(0).getBWOUAbout().equals("No")) {
		    		// Moving on to saving user data on local database.
		    		
		    		// Check whether the email is already stored locally; if it is not (or there is no table yet), save the user to the local database
		    		try {
					// A non-null result means a local row already holds this email; an exception,
					// such as a missing table, is treated as no match.
					checkinsert = mRunDatabaseHelper.select("bwuser", "bwusermenpreference", "bwuseremail", uEmail, 1);
					} catch (Exception e) {
						checkinsert = null;
					}
					if (checkinsert != null) {
						// Email has already been used.
			    		mErrorTextView.setText(R.string.user_error_duplicate_profile_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
						return; // nothing is added or signed in for it
					} else {
						// Adding all need fields for the bwuser table to the database
						bwuser.setBWUID(uId);
						bwuser.setBWUStringID(BWUStringID);
						bwuser.setBWUserEmail(uEmail);
						bwuser.setBWUserName(uName);
						bwuser.setBWUserPassword(uPassword);
						bwuser.setBWUserDateJoined(uJoinedDate);
						// A new user starts with both preference flags set to true.
						bwuser.setBWUserMenPreference(true);
						bwuser.setBWUserWomenPreference(true);
						insertBWUser(bwuser);
					}
					try {
					checkinsert = mRunDatabaseHelper.select("bwuser", "bwusermenpreference", "bwuseremail", uEmail, 1);
					
					// Adding BWUser
					BWUserLab.get(getActivity());
					BWUserLab.addBWUser(bwuser);
					// the field watchers write to bwuser: clearing the fields below must not empty the stored user
					bwuser = new BWUser();
					mBWUsers = BWUserLab.get(getActivity()).getBWUsers();						
					
					// Successful Register
		    		mErrorTextView.setText(R.string.user_success_hint);
					mErrorTextView.setVisibility(View.VISIBLE);
					
					// Save userName to sharedPrefernces
		    		if (BWUStringID != null) {
		    			// Under the key "userName" it stores the user id string, not the display
		    			// name; commit writes synchronously.
		    			PreferenceManager.getDefaultSharedPreferences(mActivity)
		    			.edit()
		    			.putString("userName", BWUStringID)
		    			.commit();
		    		}				
				
					// Queue the profile picture thumbnail download
						try {
							VideoView videoView = new VideoView(getActivity());
							// Any exception thrown while queueing is caught below, so a failed
							// picture request does not stop the rest of the registration.
							imageView.setImageResource(R.drawable.ic_no_content_spaceman);
							CustomVideoController mediaController= new CustomVideoController(getActivity(), getActivity());
							mThumbnailThread.queueThumbnail(imageView, videoView, mediaController, imageView, MEDIA_TYPE_PHOTO, BWUStringID, mBWOUseritems.get(0).getBWOUpictures() , thumbnailpicturewidth, thumbnailpictureheight);
						} catch (IndexOutOfBoundsException e) {
							
						} catch (Exception e) {

						}						

					// Create the app folder on external storage.
					parentdir = Environment.getExternalStorageDirectory().toString();
					// Example: "/storage/emulated/0" has length 19 and its last "/" at index 17,
					// so 18 ≠ 19 and "/Belrefen/" is appended; a path ending in "/" gets
					// "Belrefen/" to avoid a double slash.
					if (parentdir.length() == (parentdir.lastIndexOf("/") + 1)) {
						userfoldername = "Belrefen/";
					} else {
						userfoldername = "/Belrefen/";
					}
					path = parentdir + userfoldername;
					mFolder = new File(parentdir + userfoldername);
					if (mFolder != null) {
						if (!mFolder.exists()) {
						// mkdir creates only the last level, so the storage directory must already
						// exist.
						mFolder.mkdir();
						}
					}
										
					// Each setText fires the watchers on the new bwuser: the emptied email resets
					// uEmail to null and shows the email hint, and the password hint follows,
					// replacing the success message.
					mNameEditText.setText("");
					mEmailEditText.setText("");
					mPasswordEditText.setText("");
					
		            Intent m = new Intent(mActivity, UPreferenceCrimeActivity.class);
		            // Opens only after the local insert and lab update have both run without
		            // throwing.
		            startActivity(m);
		            
					// This check runs after the next screen has already been started.
					if (mBWUsers.size() < 1) {
						//Error
						mErrorTextView.setText(R.string.user_error_database_failure_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					}
					} catch (Exception e) {
						// Error
						mErrorTextView.setText(R.string.user_error_database_failure_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
    }
 
    // Inserts the user into the local bwuser table.
    public void insertBWUser(BWUser bwuser) {
    	// Table setup runs before every insert; both numeric arguments are passed to
    	// RunDatabaseHelper as they stand.
    	mRunDatabaseHelper.CreateTable(1);
    	mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwTABLEID(bwuser, 1, 1);
	}
    
}
