/*
 * Runs a login screen: the two text watchers check the email and password as they are typed, and
 * the login button starts a background task that sends the email and stored location preferences
 * to a server endpoint. In onPostExecute, the server's "Yes" or "No" answer is matched against a
 * password stored locally in the bwuser table. On a match, the fragment saves the user id in
 * default shared preferences, queues a profile picture on a ThumbnailDownloader thread, creates an
 * app folder on external storage and opens OUBWListActivity. A forgot-password button looks up the
 * stored password for the typed email and sends it with option 13 to the same endpoint. The
 * downloader thread is started in onCreate and quit in onDestroy.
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class ULoginCrimeFragment extends VisibleFragment {
	private static final String TAG = "ULoginCrimeFragment";
	private Activity mActivity;
	private RunDatabaseHelper mRunDatabaseHelper;
	private TextView mErrorTextView;
	/**
	 * Started in onCreate and shared by the whole fragment; its listener stores each downloaded
	 * photo on the cached BWUser rather than on a view.
	 */
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private ImageView imageView;
	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private String MEDIA_TYPE_TEXT = "text";
	private Button mForgottenPasswordButton;
	private Button mLoginButton;
	/**
	 * Holds a value only while the email field passes the check in afterTextChanged, and is null
	 * after a failing edit; uPassword, by contrast, is stored on every edit whatever its length.
	 */
	private String uEmail;
	private String uPassword;
	private int TrackError = 0;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private ArrayList<BWOUser> mBWOUseritems;
	private static final String ENDPOINT = "https://app-server.example/belrefen/MANAGEonboarding.php";
	private static final String GETOPTION = "getOption";
	private static final String GETUSEREMAIL = "getUSEREMAIL";
	private static final String GETUSERPWD = "getUSERPWD";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	public static final String PREF_INTERNET_CONNECTION = "internetConnection";
	private static final String PARAMS_OPTION_12 = "12";
	private static final String PARAMS_OPTION_13 = "13";
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Computed once when the fragment is built, then recomputed just before each request so the
	 * join date sent is the time of the request.
	 */
	private String ServerDate = sdf.format(uJoinedDate);
	private String ServerTime = stf.format(uJoinedDate);
	/**
	 * Reused field: filled from the server result when no local row exists, and later replaced by
	 * the row read back from the database.
	 */
	BWUser bwuser = new BWUser();
	private String uCountry = "";
	private String uLatitude = "";
	private String uLongitude = "";
	private static final String getUSERCOUNTRY = "getUSERCOUNTRY";
	private static final String getUSERLATITUDE = "getUSERLATITUDE";
	private static final String getUSERLONGITUDE = "getUSERLONGITUDE";
	private UUID uId;
	private File mFolder;
	private String path;
	private String parentdir;
	private String userfoldername;
	private String RunUrl;
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";
	public static final String PREF_USER_NAME = "userName";
	private Intent mIntent;
	private String sqluPassword;
	private String sqluEmail;
	public static final String PREF_USER_FEED = "userFeed";
	private String BWUStringID;
	private Drawable drawable;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate, so mActivity is already set when onCreate and the
		// background task pass it to the labs and preferences.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		getActivity().setTitle(R.string.user_login_button);
		// Keeps this instance across configuration changes, so the downloader thread and a running
		// FetchItemsTask stay tied to the same fields.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		mRunDatabaseHelper = new RunDatabaseHelper(super.getActivity());
		mOUBWSearchFetchr = new OUBWSearchFetchr();
		BWUserLab.get(mActivity);
		BWOUserLab.get(mActivity);
		mBWOUseritems = BWOUserLab.get(getActivity()).getBWOUsers();
		
        // The Handler is created on the main thread, because onCreate runs there, and is handed to
        // the downloader.
        mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
        
        mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
            public void onThumbnailDownloaded(ImageView imageView,Bitmap thumbnail,VideoView videoView,CustomVideoController mediaController,String mediatype,String videourl) {
                // Only photo results are used; videourl is parsed as a UUID to find the cached
                // user, and the bitmap is dropped when no user matches.
                if ((mediatype!= null)&&(mediatype.equals(MEDIA_TYPE_PHOTO))) {
                	BWUserLab.get(mActivity);
                    if (videourl!=null){
                    	BWUser mBWUser = BWUserLab.get(mActivity).getBWUser(UUID.fromString(videourl));
                    	if (mBWUser!=null){
                    		mBWUser.setBWUprofilepicturesbitmaps(thumbnail);
                    	}
                	}
                }
            }
        });
        
        // Started here so that queueThumbnail calls made later from onPostExecute find a running
        // thread.
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cleared before the thread quits; onDestroyView only clears, because
		// the retained fragment keeps its thread while the view is rebuilt.
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mThumbnailThread.clearQueue();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, parent, false);
		mErrorTextView = (TextView) v.findViewById(R.id.user_error_textView);
		imageView = (ImageView)v.findViewById(R.id.user_profilepic_imageView);
		mEmailEditText = (EditText) v.findViewById(R.id.user_email_editText);
		mEmailEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence c, int start, int before,
					int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}

			public void beforeTextChanged(CharSequence c, int start,
					int count, int after) {
				// Blank
			}

			public void afterTextChanged(Editable c) {
				if (c != null) {
					if ((c.toString().length() > 3)&&(c.toString().indexOf("@")!=-1)
							&&(c.toString().indexOf(".")!=-1)) {
						uEmail = c.toString();
					} else {
						uEmail = null; // an earlier valid address no longer stands
						mErrorTextView.setText(R.string.user_error_email_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mPasswordEditText = (EditText) v
				.findViewById(R.id.user_password_editText);
		mPasswordEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence c, int start, int before,
					int count) {

				mErrorTextView.setVisibility(View.INVISIBLE);

			}

			public void beforeTextChanged(CharSequence c, int start,
					int count, int after) {
				// this space intentionally left blank
			}

			public void afterTextChanged(Editable c) {
				// A short password shows the hint but is still stored; the login button repeats
				// the length check before any request is made.
				if (c.toString().length() < 8) {
					mErrorTextView
							.setText(R.string.user_error_text_size_hint);
					mErrorTextView.setVisibility(View.VISIBLE);

				}
				uPassword = c.toString();
			}
		});
		mForgottenPasswordButton = (Button) v
				.findViewById(R.id.user_forgot_password_button);
		mForgottenPasswordButton.setEnabled(true);
		mForgottenPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mErrorTextView
						.setText(R.string.user_error_forgot_password_hint);
				mErrorTextView.setVisibility(View.VISIBLE);
				
				try {
					// Reads bwuserpassword from the bwuser row whose bwuseremail equals uEmail;
					// uEmail is null when the typed email failed the check.
					sqluPassword = mRunDatabaseHelper.select("bwuser", "bwuserpassword",
	            			"bwuseremail", uEmail, 1);
				} catch (Exception e) {
					mErrorTextView
					.setText(R.string.user_error_database_failure_hint);
			mErrorTextView.setVisibility(View.VISIBLE);
				}
				// A null result shows the database failure hint, and an empty one sends nothing.
				if (sqluPassword!=null){
					if (!sqluPassword.equals("")){
						try {
							uJoinedDate = new Date();
							ServerDate = sdf.format(uJoinedDate);
							ServerTime = stf.format(uJoinedDate);
							// Request carries option 13, the email, the locally stored password
							// and the current date.
							Uri.Builder uriBuilder = Uri.parse(
									ENDPOINT).buildUpon()
									.appendQueryParameter(GETOPTION, PARAMS_OPTION_13)
									.appendQueryParameter(GETUSEREMAIL, uEmail)
									.appendQueryParameter(GETUSERPWD, sqluPassword)
									.appendQueryParameter(GETUSERJOINDATE, ServerDate);
							RunUrl = uriBuilder.build().toString();
		
							// Any exception here is caught and ignored, so the forgot-password
							// hint set above stays the only feedback.
							mOUBWSearchFetchr.runUrl(RunUrl);
						} catch (FileNotFoundException e) {
		
						} catch (ClientProtocolException e) {
		
						} catch (IOException e) {
		
						} catch (Exception e) {
		
						}
					}
				} else {
					mErrorTextView
					.setText(R.string.user_error_database_failure_hint);
			mErrorTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		mLoginButton = (Button) v.findViewById(R.id.user_login_button);
		mLoginButton.setEnabled(true);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				// Checks run in order: missing or empty values first, then a password shorter than
				// 8 characters (a 7-character one gets the size hint), and only then the network
				// task.
				if ((uEmail==null)||(uPassword==null)||(uEmail.equals(""))||(uPassword.equals(""))){
					mErrorTextView
					.setText(R.string.user_error);
			mErrorTextView.setVisibility(View.VISIBLE);
				} else if (uPassword.length() < 8) {
					mErrorTextView
							.setText(R.string.user_error_text_size_hint);
					mErrorTextView.setVisibility(View.VISIBLE);

				} else {
					// A new task is built on each click because an AsyncTask instance can execute
					// only once.
					new FetchItemsTask().execute();
				}
			}
		});
		return v;
	}

	/**
	 * doInBackground builds and runs the request off the main thread; onPostExecute does the local
	 * database work, the preference write and the navigation on the main thread.
	 */
	private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<BWOUser>> {
		@Override
		protected ArrayList<BWOUser> doInBackground(Void... params) {
			// These keys come from default shared preferences, and getString yields null for a key
			// that was never written.
			uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity)
	                .getString("userlocation", null);
			uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity)
	                .getString("userLatitude", null);
			uLongitude = PreferenceManager.getDefaultSharedPreferences(mActivity)
	                .getString("userLongitude", null);
			uJoinedDate = new Date();
			ServerDate = sdf.format(uJoinedDate);
			ServerTime = stf.format(uJoinedDate);
			// Login request uses option 12 with the email, country, latitude, longitude and date;
			// the password is not part of it.
			Uri.Builder uriBuilder = Uri.parse(
					ENDPOINT).buildUpon()
					.appendQueryParameter(GETOPTION, PARAMS_OPTION_12)
					.appendQueryParameter(GETUSEREMAIL, uEmail)
					.appendQueryParameter(getUSERCOUNTRY, uCountry)
					.appendQueryParameter(getUSERLATITUDE, uLatitude)
					.appendQueryParameter(getUSERLONGITUDE, uLongitude)
					.appendQueryParameter(GETUSERJOINDATE, ServerDate);
			RunUrl = uriBuilder.build().toString();
			BWOUserLab.get(mActivity);
			BWOUserLab.get(getActivity()).clearBWOUser(); // clear BWOUser database for fresh search results
			return new OUBWSearchFetchr().fetchItems(RunUrl);
		}

		@Override
		protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
			// Only the first item is read; its About value decides the path, so a value other than
			// "Yes" or "No" leaves the error view hidden.
			mBWOUseritems = bwouseritems;
			if (!mBWOUseritems.isEmpty()){
				if (mBWOUseritems.size()!=0){
					if (mBWOUseritems.get(0).getBWOUAbout().equals("No")) {						
						mErrorTextView
								.setText(R.string.user_error_profile_not_found_hint);
						mErrorTextView.setVisibility(View.VISIBLE);
					} 
					if (mBWOUseritems.get(0).getBWOUAbout().equals("Yes")) {
						try {
							// Reads both the stored password and bwuid by email; if either select
							// throws, sqluPassword becomes null and the server profile is stored
							// instead.
							sqluPassword = mRunDatabaseHelper.select("bwuser", "bwuserpassword",
			            			"bwuseremail", uEmail, 1);
							String getuId = mRunDatabaseHelper.select("bwuser", "bwuid",
			            			"bwuseremail", uEmail, 1);
							try {uId = UUID.fromString(getuId);} catch (NumberFormatException npe) {}
				        	// The raw id string becomes the value of PREF_USER_NAME, the thumbnail
				        	// key and the BWUserLab lookup key.
				        	BWUStringID = getuId;
						} catch (Exception e) {
							sqluPassword = null;
						}
						if (sqluPassword == null) {
							// no local account yet (no row, or no table): store the profile returned by the server
							try {
								// Copies the server item into bwuser using the getters exactly as
								// named, then creates table 1 and writes the row.
								bwuser.setBWUID(UUID.fromString(mBWOUseritems.get(0).getBWOUStringID()));
							} catch (NumberFormatException npe) {}
							bwuser.setBWUStringID(mBWOUseritems.get(0).getBWOUStringID());
							bwuser.setBWUserEmail(mBWOUseritems.get(0).getBWOUpictures());
							bwuser.setBWUserName(mBWOUseritems.get(0).getBWOUserName());
							bwuser.setBWUserPassword(mBWOUseritems.get(0).getBWOUpicturewidths());
							bwuser.setBWUserAbout(mBWOUseritems.get(0).getBWOUpictureheights());
							bwuser.setBWUprofilepictures(mBWOUseritems.get(0).getBWOUpicturetitles());
							bwuser.setBWUmediansfw(mBWOUseritems.get(0).getBWOUmediatype());
							bwuser.setBWUserDateJoined(uJoinedDate);
				        	bwuser.setBWUserMenPreference(true);
				        	bwuser.setBWUserWomenPreference(true);
				        	mRunDatabaseHelper.CreateTable(1);
				        	mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwTABLEID(bwuser,1,1);
							// sqluPassword is still null after the insert, so the else branch of
							// the next check also runs and the database failure hint replaces this
							// text.
							mErrorTextView
							.setText(R.string.user_error_profile_not_found_hint);
					mErrorTextView.setVisibility(View.VISIBLE);
						}
						if (sqluPassword!=null){
							// Plain string comparison of the stored password with the typed one.
							if (sqluPassword.equals(uPassword)){
								if (BWUStringID!=null){
									// commit writes synchronously, so the id is stored before the
									// list activity starts.
									PreferenceManager.getDefaultSharedPreferences(mActivity)
							        .edit()
							        .putString(PREF_USER_NAME, BWUStringID)
							        .commit();
	
								}
								try {
									VideoView videoView = new VideoView(getActivity());
				                	// The placeholder stays on this view; the downloaded bitmap
				                	// goes to the cached BWUser through the listener.
				                	imageView.setImageResource(R.drawable.ic_no_content_spaceman);
				                	CustomVideoController uMediaController = new CustomVideoController(getActivity(),getActivity());
				                	    mThumbnailThread.queueThumbnail(imageView,videoView,uMediaController,imageView,MEDIA_TYPE_PHOTO,BWUStringID,mBWOUseritems.get(0).getBWOUpicturetitles(),thumbnailpicturewidth,thumbnailpictureheight);
					        			
			        			} 
					     	        catch (IndexOutOfBoundsException e) {
					     	        }	catch (Exception e) { }
								parentdir = Environment.getExternalStorageDirectory()
										.toString();
								// Avoids a doubled slash: if the path ends in "/", for example
								// "/sdcard/" (length 8, last slash at 7, and 7 + 1 = 8),
								// "Belrefen/" is appended; otherwise "/Belrefen/".
								if (parentdir.length() == parentdir
										.lastIndexOf("/") + 1) {
									userfoldername = "Belrefen/";
								} else {
									userfoldername = "/Belrefen/";
								}
								path = parentdir + userfoldername;
								mFolder = new File(parentdir + userfoldername);
								if (mFolder != null) {
									if (!mFolder.exists()) {
										// mkdir creates only the last directory level and its
										// result is not checked.
										mFolder.mkdir();
									}
								}
								// Clearing the fields fires the watchers, which set uEmail to null
								// and show the email hint; the success text set just after
								// overwrites that hint.
								mEmailEditText.setText("");
								mPasswordEditText.setText("");
								mErrorTextView.setText(R.string.user_success_hint);
								mErrorTextView.setVisibility(View.VISIBLE);
								Intent k = new Intent(getActivity(),OUBWListActivity.class);
								// The id extra is added only when bwuid parsed as a UUID.
								if (uId!= null){
								k.putExtra(OUBWListFragment.EXTRA_BWUID, uId);
								}
								startActivity(k);
								try {
						        	if (uId!= null){
						        		// Reloads the user by id from the database and adds it to
						        		// BWUserLab only when no cached entry exists; a failure
						        		// here shows the not-found hint after the list activity
						        		// has already been started.
						        		bwuser = mRunDatabaseHelper.getresultasBWUser(uId);
						        		bwuser.setBWUPreferenceSubTopic(mBWOUseritems.get(0).getBWOUmediastatus());
							        	if (bwuser != null) {
											if  (BWUserLab.get(mActivity).getBWUser(UUID.fromString(BWUStringID)) == null){
												BWUserLab.get(mActivity);
												BWUserLab.addBWUser(bwuser);
								    		}
								        }
					        	}
						} catch (Exception e) {
							mErrorTextView
							.setText(R.string.user_error_profile_not_found_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						}
							} else {
								// The server knows the email, but the typed password differs from
								// the stored one.
								mErrorTextView
										.setText(R.string.user_error_password_hint);
								mErrorTextView.setVisibility(View.VISIBLE);
							}
						} else {
							mErrorTextView
							.setText(R.string.user_error_database_failure_hint);
					mErrorTextView.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// An empty result list is reported as an internet error.
				mErrorTextView
				.setText(R.string.user_error_internet);
		mErrorTextView.setVisibility(View.VISIBLE);
			}
		}
	}
}
