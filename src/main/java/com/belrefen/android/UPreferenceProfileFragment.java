/*
 * Lets a signed-in user change their display name and about text, and shows their profile picture.
 * onAttach reads the stored user ID from the default shared preferences and starts
 * UStartCrimeActivity when it is missing, empty, or not found in the local user store. onCreate
 * loads that user's current name, about text and picture reference; onCreateView shows them as
 * hints and queues the picture on a ThumbnailDownloader. Text watchers keep uName and uAbout in
 * step with the fields, and the done button checks both, sends each to the server as a separate
 * request, then saves the user to the local database.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class UPreferenceProfileFragment extends VisibleFragment
{

	private Activity mActivity;
	private static final String TAG = "UPreferenceProfileFragment";
	private TextView mErrorTextView;
	private Button doneButton;
	private EditText displaynameeditText;
	private EditText abouteditText;
	private String uName;
	private String uAbout;
	
	private Intent mIntent;
	/**
	 * Logged-in user ID read from the "userName" preference; parsed into BWUID and sent as the
	 * user parameter of both profile requests.
	 */
	private String  BWUStringID;
	private UUID BWUID;
	private BWUser mBWUser;
	private static UUID BWOUID;
	private static String BWOUStringID;

	
	private static final String ENDPOINT = "https://service.example/belrefen/MANAGEprofile.php";
	private static final String PARAMS_TEXT = "text";
	private static final String PARAMS_OPTION_10 = "10";
	private static final String PARAMS_OPTION_11 = "11";
	private static final String GETOPTION = "getOption";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String getUSERCOUNTRY = "getUSERCOUNTRY";
	private static final String getUSERLATITUDE = "getUSERLATITUDE";
	private static final String getUSERLONGITUDE = "getUSERLONGITUDE";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String GETUSERUN = "getUSERUN";
	private  static final String GETUSERABOUT = "getUSERABOUT";
	private RunDatabaseHelper mRunDatabaseHelper;
	private String RunUrl;
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private static String BWOUSERNAME = "";
	private static String mediaindex;
	private static String BWOUpictures = "";
	private BWOUser mBWOUser;
	private String BWUSERNAME = "";
	private String BWUabout = "";
	private String BWUpictures= "";
	private String BWUprofilepictures = "";
	private String uCountry = "";
	private String uLatitude = "";
	private String uLongitude = "";
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Field initializers run in declaration order, so sdf and uJoinedDate must come before this
	 * line; the value has the form year-month-day hours:minutes:seconds and is recomputed on each
	 * done click.
	 */
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf= new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);
	private String thumbnailmediaType = MEDIA_TYPE_PHOTO;
	private String thumbnailvideourl = "";
	/**
	 * Default thumbnail size of 300 by 300, replaced in onCreateView only when the image view's
	 * drawable reports a positive size.
	 */
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";
	private ImageView imageView;	
	private int REQUEST_MEDIA = 1;

	
	

	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mActivity = activity;
		
		//get logged in user ID
				SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				 // A null result means no user ID was ever saved, so it is handled like an empty
				 // one.
				 BWUStringID =  preferences.getString("userName", null);
				 if (BWUStringID != null)
				 {
					 if (BWUStringID.equals(""))
					 {
			       	    mIntent = new Intent(mActivity, UStartCrimeActivity.class); 
						// Starting another activity does not stop this fragment, so the rest of
						// setup still runs with mBWUser left null, and later code checks for that.
						startActivity(mIntent);
					 }
					 else
					 {
							// UUID.fromString throws IllegalArgumentException if the stored string
							// is not in UUID form.
							BWUID = UUID.fromString(BWUStringID);
							//check if the user exists in the local db
							BWUserLab bwuserLab = BWUserLab.get(mActivity);
							mBWUser = bwuserLab.getBWUser(BWUID);
							
							if (mBWUser == null)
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
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedIntanceState)
	{
		super.onCreate(savedIntanceState);
		
		// The retained instance keeps the thumbnail thread and typed values across configuration
		// changes, which is why onDestroyView only clears the queue.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		mRunDatabaseHelper = new RunDatabaseHelper(mActivity);
		 mOUBWSearchFetchr = new OUBWSearchFetchr();
		BWUserLab bwuserLab = BWUserLab.get(mActivity);
		BWOUserLab.get(mActivity);
		// BWUID was set in onAttach, which runs before onCreate; it stays null when no user ID was
		// stored.
		mBWUser = bwuserLab.getBWUser(BWUID);
		
		// Fields keep their "" defaults when the user or a value is missing, so the hint checks in
		// onCreateView treat that as no current value.
		if (mBWUser != null)
		{
			if (mBWUser.getBWUserName() !=null)
			{
				BWUSERNAME =  mBWUser.getBWUserName();
			}
			if (mBWUser.getBWUserAbout() !=null)
			{
				BWUabout =  mBWUser.getBWUserAbout();
			}
			if (mBWUser.getBWUprofilepictures() !=null)
			{
				BWUprofilepictures =  mBWUser.getBWUprofilepictures();
			}
			
			
		}

		
		mActivity.setTitle(R.string.user_preferences_update_profile_label);
		// getActionBar is only called on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    mActivity.getActionBar().setIcon(R.drawable.perm_group_personal_info);
		
		// The Handler is created on the thread running onCreate, the main thread, so it is tied to
		// that thread's looper.
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,VideoView videoView,CustomVideoController mediaController,String mediatype,String videourl)
			{
				// A download can finish after the view is gone; the isVisible check keeps it from
				// touching a hidden fragment's views.
				if (isVisible())
				{
					if (mediatype.equals(MEDIA_TYPE_PHOTO))
					{
						imageView.setImageBitmap(thumbnail);
						// Caches the downloaded picture on the user object.
						if (mBWUser != null) mBWUser.setBWUprofilepicturesbitmaps(thumbnail); // none when signed out
					}
					if (mediatype.equals(MEDIA_TYPE_VIDEO))
					{
						imageView.setVisibility(View.INVISIBLE);
					}
					if (mediatype.equals(MEDIA_TYPE_AUDIO))
					{
						imageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
			mThumbnailThread.start();
			mThumbnailThread.getLooper();
			
			
		

	}
	
	public void onDestroy()
	{
		super.onDestroy();
		mThumbnailThread.clearQueue();
		// Quits the thread only here; onDestroyView may be followed by a new view on this retained
		// fragment.
		mThumbnailThread.quit();
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
		mThumbnailThread.clearQueue();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_preferences_profile, parent,false);
		mErrorTextView = (TextView)v.findViewById(R.id.user_error_textView);
		
		displaynameeditText = (EditText)v.findViewById(R.id.user_preferences_displayname_editText);
		// The hint shows the label, three spaces, then the current name.
		if (BWUSERNAME != null && !BWUSERNAME.equals(""))
		{
			displaynameeditText.setHint(mActivity.getResources().getString(R.string.user_preferences_displayname_hint)+ "   "+ BWUSERNAME);
		}
		displaynameeditText.addTextChangedListener(new TextWatcher()
		{
			
			public void onTextChanged(CharSequence c, int start, int before, int count)
			{
				mErrorTextView.setVisibility(View.INVISIBLE);				
			}
			
			public void beforeTextChanged(CharSequence c, int start, int count, int after)
			{
			}
			
			public void afterTextChanged(Editable c)
			{
				if(c != null)
				{
					// uName stays null until the user first edits the field, and the done button
					// treats null as an error.
					uName = c.toString();
					
				}
				
			}
			
		});
		
		abouteditText = (EditText)v.findViewById(R.id.user_preferences_about_editText);
		abouteditText.setEnabled(true);
		if (BWUabout != null && !BWUabout.equals(""))
		{
			abouteditText.setHint(mActivity.getResources().getString(R.string.user_preferences_about_hint)+ "     "+ BWUabout);
		}
			abouteditText.addTextChangedListener(new TextWatcher()
			{
				
				public void onTextChanged(CharSequence c, int start, int before, int count)
				{
					mErrorTextView.setVisibility(View.INVISIBLE);					
				}
				
				public void beforeTextChanged(CharSequence c, int start, int count, int after)
				{
				}
				
				public void afterTextChanged(Editable c)
				{
					if(c != null)
					{
						uAbout = c.toString();

					}
				}
				
			});
		imageView = (ImageView) v.findViewById(R.id.user_preferences_profilepicture_imageView);
		imageView.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v)
				{						
					
					mIntent = new Intent(mActivity,UPreferencePictureActivity.class);
					startActivity(mIntent);
				}
			});
			
		doneButton = (Button)v.findViewById(R.id.user_preferences_done_button);
		doneButton.setEnabled(true);
		doneButton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				
				mErrorTextView.setVisibility(View.INVISIBLE);
				// Both fields must have been edited at least once.
				if (uName != null && uAbout != null)
				{
					// Uses non-short-circuit | so every operand is evaluated; each value must be
					// longer than 3 characters, so "Ann" fails and "Anna" passes.
					if (uName.equals("") | uAbout.equals("") | uName.length() <=3 |uAbout.length() <=3)
					{
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
						
						// An empty string also has length 0, so whenever the outer test fails this
						// size hint replaces the generic error text.
						if (uName.length() <=3 |uAbout.length() <=3)
						{
							mErrorTextView.setText(R.string.user_error_text_size_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
							if (mBWUser != null)
							{		
								
								// The local object is updated first and saved to the database
								// after both uploads.
								mBWUser.setBWUserAbout(uAbout);
								mBWUser.setBWUserName(uName);
				
							}

							
							//upload the display name to the server
							try {
								  // Location preferences are reread on each click, so the latest
								  // stored values are sent.
								  uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userlocation", null);
								  uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLatitude", null);
								  uLongitude =PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLongitude", null);	
								  uJoinedDate = new Date();
								  ServerDate = sdf.format(uJoinedDate);
								  ServerTime = stf.format(uJoinedDate);
									
								  // Option 10 carries the display name; the second request uses
								  // option 11 for the about text, and both include the user ID,
								  // location and formatted date.
								  RunUrl = Uri.parse(ENDPOINT).buildUpon()
											.appendQueryParameter(GETOPTION,PARAMS_OPTION_10)
											.appendQueryParameter(GETUSERUN,BWUStringID)
											.appendQueryParameter(GETUSERDISPLAYNAME,uName)
											.appendQueryParameter(getUSERCOUNTRY,uCountry)
											.appendQueryParameter(getUSERLATITUDE,uLatitude)
											.appendQueryParameter(getUSERLONGITUDE,uLongitude)
											.appendQueryParameter(GETUSERJOINDATE,ServerDate)
											.build().toString();
									
								// Any exception from this request is caught, so the about request
								// and the local save still run.
								mOUBWSearchFetchr.runUrl(RunUrl);
								
							} 
							catch (ClientProtocolException e) {

							} catch (IOException e) {

							} 
							catch (Exception e) {

							}
							
							//upload the about text to the server
							try {
								  uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userlocation", null);
								  uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLatitude", null);
								  uLongitude =PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLongitude", null);	
								  uJoinedDate = new Date();
								  ServerDate = sdf.format(uJoinedDate);
								  ServerTime = stf.format(uJoinedDate);	
								  RunUrl = Uri.parse(ENDPOINT).buildUpon()
												.appendQueryParameter(GETOPTION,PARAMS_OPTION_11)
												.appendQueryParameter(GETUSERUN,BWUStringID)
												.appendQueryParameter(GETUSERABOUT,uAbout)
												.appendQueryParameter(getUSERCOUNTRY,uCountry)
												.appendQueryParameter(getUSERLATITUDE,uLatitude)
												.appendQueryParameter(getUSERLONGITUDE,uLongitude)
												.appendQueryParameter(GETUSERJOINDATE,ServerDate)
												.build().toString();
										
								mOUBWSearchFetchr.runUrl(RunUrl);
									
								} 
								catch (ClientProtocolException e) {

								} catch (IOException e) {

								} 
								catch (Exception e) {

								}

							try
							{
								insertBWUser (mBWUser);
							}
							catch (Exception e)
							{

							}
							
							// Clearing the fields fires the watchers, which set uName and uAbout
							// to "", so a second tap without typing fails the length check.
							displaynameeditText.setText(""); 
							abouteditText.setText(""); 
							
							mErrorTextView.setText(R.string.user_success_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
							
						}
						
				}
				else
				{
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);
				}
			}	
			
		});	
		
		// Both are passed to queueThumbnail; with the photo media type the listener only uses the
		// image view.
		final VideoView videoView = new VideoView(getActivity());
		CustomVideoController videoController  = new CustomVideoController(this.getActivity(), this.getActivity());

		// Intrinsic sizes are checked after minimum sizes, so they win: minimum width 0 and
		// intrinsic width 120 gives "120", and if neither is positive the width stays "300".
		BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable(); 
		if (drawable != null)
		{
			if (drawable.getMinimumWidth() > 0)
			{
				thumbnailpicturewidth = String.valueOf(drawable.getMinimumWidth());
			}
			if (drawable.getIntrinsicWidth() > 0)
			{
				thumbnailpicturewidth = String.valueOf(drawable.getIntrinsicWidth());
			}
			if (drawable.getMinimumHeight() > 0)
			{
				thumbnailpictureheight = String.valueOf(drawable.getMinimumHeight());
			}
			if (drawable.getIntrinsicHeight() > 0)
			{
				thumbnailpictureheight = String.valueOf(drawable.getIntrinsicHeight());
			}
		}
				
			// BWUprofilepictures is the source to load, and it is "" when the user has none.
			mThumbnailThread.queueThumbnail(imageView,videoView,videoController, imageView, thumbnailmediaType, thumbnailvideourl,BWUprofilepictures,thumbnailpicturewidth,thumbnailpictureheight);
	

		return v;
	}
	
	public void insertBWUser(BWUser bwuser)
	{
		 // Writes the given user through the database helper, keyed by the logged-in BWUID, after
		 // the CreateTable call.
		 mRunDatabaseHelper.CreateTable(1);
		 mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwBWUID(bwuser,2,BWUID );
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_preference, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
				case R.id.menu_item_next:
					// The next menu item closes the hosting activity.
					mActivity.finish();
					return true;
				default:
		        return super.onOptionsItemSelected(item);
		}
	}
		
}
