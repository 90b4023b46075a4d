/*
 * Screen where the signed-in user changes their password. onAttach reads the stored user id from
 * default shared preferences and opens UStartCrimeActivity when that id is missing or empty, or
 * when no BWUser matches it. onCreate loads that user again, and onCreateView wires three text
 * fields whose watchers copy their text into uOldPassword, uConfirmOldPassword and uNewPassword.
 * The done button checks those values and compares the old password with the stored one. It then
 * sends the new password, the stored location and a timestamp to the server as query parameters
 * and saves the updated user to the local database.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class UPreferencePasswordFragment extends VisibleFragment{
	
	private static final String TAG = "UPreferencePasswordFragment";
	private Activity mActivity;
	private Intent mIntent;
	private static String BWOUStringID;
	private static UUID BWOUID;
	private RunDatabaseHelper mRunDatabaseHelper;
	private TextView mErrorTextView;
	private EditText oldpasswordeditText;
	private EditText confirmoldpasswordeditText;
	private EditText newpasswordeditText;
	private Button doneButton;
	private BWUser mBWUser;
	private BWOUser mBWOUser;
	private String BWUStringID;
	private UUID BWUID;
	private static String BWOUSERNAME="";
	private static String BWOUpictures="";
	private String BWUSERNAME="";
	private String BWUpictures="";
	private String RunUrl;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private String uCountry="";
	private String uLatitude="";
	private String uLongitude="";
	private Date uJoinedDate = new Date();
	/**
	 * ServerDate and ServerTime are set when the fragment is built and set again just before each
	 * server request.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate); 
	private static final String ENDPOINT = "https://app-server.example/belrefen/MANAGEprofile.php";
	private static final String GETOPTION = "getOption";
    /**
     * Sent as the getOption value on every request this fragment builds.
     */
    private static final String PARAMS_OPTION = "5";
   	private static final String PARAMS_TEXT = "text";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERPWD = "getUSERPWD";
	private static final String getUSERCOUNTRY = "getUSERCOUNTRY";
	private static final String getUSERLATITUDE = "getUSERLATITUDE";
	private static final String getUSERLONGITUDE = "getUSERLONGITUDE";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	/**
	 * Only the text watchers fill these, so each stays null until its field is first edited, and
	 * the done button treats null as an error.
	 */
	private String uOldPassword;
	private String uConfirmOldPassword;
	private String uNewPassword;

	  

	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
		// getString returns null when no userName is stored. Any non-empty value must parse as a
		// UUID, or UUID.fromString throws IllegalArgumentException.
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("userName", null);
		if (BWUStringID != null) {
			if (BWUStringID.equals("")) {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			} else {
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				if (mBWUser == null) {
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);
					startActivity(mIntent);
				}
			}
		} else {
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
		}
	}

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		// Keeps this instance across configuration changes such as rotation, so the typed
		// passwords and mBWUser survive.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		mRunDatabaseHelper = new RunDatabaseHelper(mActivity);
		mOUBWSearchFetchr = new OUBWSearchFetchr();
		BWOUserLab.get(mActivity);
		BWUserLab.get(mActivity);
		// Uses the BWUID set in onAttach, which the fragment lifecycle runs before onCreate.
		mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		mActivity.setTitle(R.string.user_preferences_update_password_label);		
			// getActionBar exists only from API 11 (Honeycomb), which is why the version check and
			// the NewApi suppression are here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.getActionBar().setIcon(R.drawable.perm_group_personal_info);
			}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_preferences_password, parent, false);
		mErrorTextView = (TextView) v.findViewById(R.id.user_error_textView);
		oldpasswordeditText = (EditText) v.findViewById(R.id.user_preferences_update_oldpassword_editText);
		oldpasswordeditText.setEnabled(true);
		oldpasswordeditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Each keystroke hides the last message; afterTextChanged then shows the length
				// hint again while the text is short. Typing "abc" leaves the hint visible (3 <
				// 8), and the eighth character leaves it hidden.
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable text) {
				if (text != null) {
					if (text.toString().length() < 8) {
						mErrorTextView.setText(R.string.user_error_text_size_hint);
						mErrorTextView.setVisibility(View.VISIBLE);								
					}
					// The text is stored even when it is shorter than 8, so the done button checks
					// the length again.
					uOldPassword=text.toString();
				}
			}
		});
	
		confirmoldpasswordeditText = (EditText) v.findViewById(R.id.user_preferences_update_confirm_oldpassword_editText);
		confirmoldpasswordeditText.setEnabled(true);
		confirmoldpasswordeditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable text) {
				if (text != null) {
					if (text.toString().length() < 8) {
						mErrorTextView.setText(R.string.user_error_text_size_hint);
						mErrorTextView.setVisibility(View.VISIBLE);								
					}
					// Same pattern as the old-password field, feeding the value that must equal
					// uOldPassword.
					uConfirmOldPassword=text.toString();
				}
			}
		});
		
		newpasswordeditText = (EditText) v.findViewById(R.id.user_preferences_update_newpassword_editText);
		newpasswordeditText.setEnabled(true);
		newpasswordeditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable text) {
				if (text != null) {
					if (text.toString().length() < 8) {
						mErrorTextView.setText(R.string.user_error_text_size_hint);
						mErrorTextView.setVisibility(View.VISIBLE);								
					}
					// Same pattern, feeding the password that replaces the stored one.
					uNewPassword=text.toString();
				}
			}
		});
					
		doneButton = (Button) v.findViewById(R.id.user_preferences_done_button);
		doneButton.setEnabled(true);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Clears any earlier message so that only the outcome of this click shows.
				mErrorTextView.setVisibility(View.INVISIBLE);	
				
				// The checks run in order: never edited or empty gives user_error; any value under
				// 8 characters gives the size hint; a confirm mismatch gives the confirm hint.
				// Only then is the stored password compared.
				if ((uOldPassword != null) && (uConfirmOldPassword != null) && (uNewPassword != null)){
					if ((!uOldPassword.equals(""))&&(!uConfirmOldPassword.equals(""))&&(!uNewPassword.equals(""))){
						if ((uOldPassword.length() < 8) || (uConfirmOldPassword.length() < 8) || (uNewPassword.length() < 8) ) {
							mErrorTextView.setText(R.string.user_error_text_size_hint);
							mErrorTextView.setVisibility(View.VISIBLE);							
						}else {
							if (!uConfirmOldPassword.equals(uOldPassword)) {
								mErrorTextView.setText(R.string.user_error_password_confirm_hint);
								mErrorTextView.setVisibility(View.VISIBLE);							
							}else {
								// The user may have failed to load, so the screen falls back to
								// the start activity.
								if (mBWUser == null) {
									mIntent = new Intent(mActivity, UStartCrimeActivity.class);
									startActivity(mIntent);								
								} else {
									// When the stored password is null, the click changes nothing
									// and shows no message.
									if (mBWUser.getBWUserPassword() != null) {
										if (!mBWUser.getBWUserPassword().equals(uOldPassword)){
											mErrorTextView.setText(R.string.user_error_password_hint);
											mErrorTextView.setVisibility(View.VISIBLE);	
										} else {
											// From here on the in-memory user holds the new
											// password, whatever the outcome of the request below.
											mBWUser.setBWUserPassword(uNewPassword);
											try {
												
										        uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userlocation", null);
										        uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLatitude", null);
										        uLongitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLongitude", null);
										        // Takes a fresh timestamp for each successful click;
										        // ServerDate uses the pattern yyyy-MM-dd HH:mm:ss.
										        uJoinedDate = new Date();
										        ServerDate = sdf.format(uJoinedDate);
										        ServerTime = stf.format(uJoinedDate);
												
												 // appendQueryParameter encodes each value and keeps
												 // the order written, giving
												 // ENDPOINT?getOption=5&getUSERUN=<id>&getUSERPWD=...
												 // and so on.
												 RunUrl = Uri.parse(ENDPOINT).buildUpon()
							                                .appendQueryParameter(GETOPTION, PARAMS_OPTION)
							                                .appendQueryParameter(GETUSERUN, BWUStringID)
							                                .appendQueryParameter(GETUSERPWD, uNewPassword)
							                                .appendQueryParameter(getUSERCOUNTRY, uCountry)
							                                .appendQueryParameter(getUSERLATITUDE, uLatitude)
							                                .appendQueryParameter(getUSERLONGITUDE, uLongitude)
							                                .appendQueryParameter(GETUSERJOINDATE, ServerDate)
							                                .build().toString();
											// The result of runUrl is not examined. Any exception
											// it throws is caught, and the code still goes on to
											// the local save.
											mOUBWSearchFetchr.runUrl(RunUrl);
												
											} 
											catch (ClientProtocolException e1) {
											} catch (IOException e1) {
											} catch (Exception e) {
											}
										    try {
												// A failed save is caught too, so the success
												// message below appears either way.
												insertBWUser(mBWUser);
											} catch (Exception e) {
											}
										    // Each setText("") fires that field's watcher, which
										    // stores "" and shows the size hint because 0 < 8. The
										    // success text set afterwards replaces that hint. A
										    // second click with nothing typed then fails the empty
										    // check.
										    oldpasswordeditText.setText("");
										    confirmoldpasswordeditText.setText("");
										    newpasswordeditText.setText("");
										    mErrorTextView.setText(R.string.user_success_hint);
											mErrorTextView.setVisibility(View.VISIBLE);	
										}
									}
								}	
							}
						}
					}else {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);	
					}
				}else {
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);	
				}
			}		
		});
		return v;
	}

	/**
	 * Writes under the fragment's BWUID, not the parameter's id, and passes the codes 1 and 2 to
	 * RunDatabaseHelper unchanged.
	 */
	public void insertBWUser(BWUser mBWUser) {
		mRunDatabaseHelper.CreateTable(1);
		mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwBWUID(mBWUser, 2, BWUID);
	}

	/**
	 * Called only because onCreate set setHasOptionsMenu(true).
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_preference, menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The next item finishes the host activity; every other item goes to the superclass.
		case R.id.menu_item_next:

			mActivity.finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
