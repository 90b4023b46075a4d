/*
 * Shows a scrolling list of media posts fetched from a server and renders each row as a photo,
 * video, audio or text post. onCreate starts a background fetch whose result becomes the list
 * adapter; getView fills each row, tags it with its post and queues the row's media on a
 * ThumbnailDownloader, whose listener picks which views of that row to show from the media type.
 * Fields such as mRowBWOUser, mInFocusView, mPlayButton and nsfwlinearLayout are overwritten by
 * whichever row was bound or delivered last, so they describe only the latest row. The shared
 * preference "mediabwouserindex" is written before the audio player, comment and reblog screens
 * are used, and when a thumbnail is delivered or full-screen is chosen, so it carries the index of
 * the chosen post. Flags set from onStart and setUserVisibleHint decide when the title changes and
 * when the video controller may appear.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * List fragment whose rows are BWOUser posts; the context menu, options menu and the delete
 * dialog's result are all handled here.
 */
public class BWUMediaListFragment extends VisibleListFragment {
	private static final String DIALOG_DELETE_MEDIA = "deleteMedia";
	private static final String ENDPOINT_1 = "https://backend.example/app/testflickr.php";
	/**
	 * Receives the list request with option 8 and the delete request with option 17.
	 */
	private static final String ENDPOINT_2 = "https://backend.example/app/MANAGEprofile.php";
	/**
	 * Values for the getOption query parameter; in this class option 8 lists posts and option 17
	 * deletes one.
	 */
	private static final String PARAMS_OPTION_2 = "2";
	private static final String PARAMS_OPTION_6 = "6";
	private static final String PARAMS_OPTION_8 = "8";
	private static final String PARAMS_OPTION_9 = "9";
	private static final String PARAMS_OPTION_13 = "13";
	private static final String PARAMS_OPTION_14 = "14";
	private static final String PARAMS_OPTION_17 = "17";
	/**
	 * Row view of the most recent thumbnail delivery, used to find that row's audio controls,
	 * story block and over-18 bar.
	 */
	private View mInFocusView;
	/**
	 * Request code handed to the delete dialog and matched in onActivityResult.
	 */
	private static final int REQUEST_DELETE_MEDIA = 0;
	/**
	 * Download state from the context menu; filePath keeps its previous value when the media type
	 * matches none of the three handled types.
	 */
	private String mediaType = "";
	private String filePath = "";
	private Drawable BWOUpicturedrawable;
	private String fileName = "";
	private String file_extn = "";
	private int mediaSize = 0;
	private Button mPlayButton;
    private Button mStopButton;
	/**
	 * One player for all rows: any row's stop button stops it, and onDestroy stops it too.
	 */
	private	AudioPlayer mPlayer = new AudioPlayer();
	private String parentdir;
	private String userfoldername;
	/**
	 * Set to true in onStart and never reset here, so handleVisible does nothing until the
	 * fragment has started once.
	 */
	private boolean isStarted;
    /**
     * Cleared by onInVisible; the video touch listener shows the controller only while this is
     * true.
     */
    private boolean mIsVisibleToUser;
    /**
     * Unread message count loaded in onAttach; onPrepareOptionsMenu shows it on the messages item.
     */
    private int countnewMessage = 0;
    private String newMessage;
    /**
     * Set to "DELETE" when the delete dialog is opened, and checked together with the request code
     * when the result comes back.
     */
    private String mDialog = "";
    private MenuItem mItem;
    private BWOUser mBWOUser;
    private BWUser mBWUser;
    /**
     * Position of the last row bound in getView.
     */
    private int getposition;
    // the post of the row a thumbnail is delivered to
    private BWOUser mRowBWOUser;
    /**
     * The formatted current time is sent as the join-date parameter; both requests refresh it
     * before building their URL.
     */
    private Date uJoinedDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
    private String ServerTime = stf.format(uJoinedDate);
    private LinearLayout nsfwlinearLayout;
    private Button over18YesButton;
    private Button over18NoButton;
    /**
     * Query parameter names for the server requests.
     */
    private static final String GETUSERUN = "getUSERUN";
    private static final String GETMEDIAMIDBW = "getMEDIAMIDBW";
    private static final String GETOPTION = "getOption";
    private static final String GETUSERCOUNTRY = "getUSERCOUNTRY";
    private static final String GETUSERLATITUDE = "getUSERLATITUDE";
    private static final String GETUSERLONGITUDE = "getUSERLONGITUDE";
    private static final String GETUSERJOINDATE = "getUSERJOINDATE";
    private static final String GETFILETYPE = "getFILETYPE";
    private Activity mActivity;
    /**
     * One like flag for the whole fragment, not one per row: every like click flips it, and the
     * count shown follows its new value.
     */
    private boolean ouphotoLike = false;
    private Intent mIntent;
    private OUBWSearchFetchr mOUBWSearchFetchr;
    private String RunUrl;
    private ListView listView;
    LinearLayout storylinearLayout;
    TextView storytextView;
    private BWOUserAdapter listadapter;
    /**
     * List that backs the adapter; a confirmed delete removes the post from it.
     */
    private ArrayList<BWOUser> mBWOUseritems;
    private static final String TOAST_FILE_DOWNLOADED = "File Downloaded";
    private Uri mUri;
	/**
	 * Background downloader for row media; it is started in onCreate and quit in onDestroy.
	 */
	private ThumbnailDownloader<ImageView> mThumbnailThread;

	private String TAG = "BWUMediaListFragment";
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private String MEDIA_TYPE_TEXT = "text";
	private TableRow mTableRowwithAudioControls;
	/**
	 * Inclusive bounds for the like count shown on each row.
	 */
	private int COUNT_LIKE_MIN = 0;
	private int COUNT_LIKE_MAX = 32000;
	private String midbw;
	private static String BWOUSERNAME = "";
	private static String BWOUpictures = "";
	private static String BWOUabout = "";
    private static String BWOUStringID;
    private static UUID BWOUID;
    private String BWUSERNAME = "";
    private String BWUpictures = "";
    private String BWUabout = "";
	private String BWUStringID;
    private UUID BWUID;
    /**
     * Location values read from preferences just before a delete request is sent.
     */
    private String uCountry = "";
    private String uLatitude = "";
    private String uLongitude = "";
	private Bitmap mBitmap;
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
        countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("countnewMessage", 0);
        newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("newMessage", null);
	    BWUStringID = PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null);
	    if (BWUStringID != null) { if (BWUStringID.equals("")) { mIntent = new Intent(mActivity, UStartCrimeActivity.class); startActivity(mIntent); } else { BWUID = UUID.fromString(BWUStringID); BWUserLab.get(mActivity); mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID); if (mBWUser == null) { mIntent = new Intent(mActivity, UStartCrimeActivity.class); startActivity(mIntent);} } } else { mIntent = new Intent(mActivity, UStartCrimeActivity.class); startActivity(mIntent); }
		}
		
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance survives configuration changes, so the player, the downloader thread and
		// the list fields are kept rather than rebuilt.
		setRetainInstance(true);
		// Because isStarted is still false here, handleVisible returns at once, and since the
		// fragment is not resumed onInVisible is not called.
		setUserVisibleHint(false);
	    if (mIsVisibleToUser) { 
	    	mActivity.setTitle(R.string.tab_photos_videos);
		    if (mIsVisibleToUser) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { mActivity.getActionBar().setIcon(R.drawable.ic_menu_gallery); } }
	    }
        // Copies the other user's name, about text and pictures into the static fields; a null
        // getter leaves the earlier value in place.
        BWOUserLab.get(mActivity); mBWOUser = BWOUserLab.get(mActivity).getBWOUser(BWOUID); if (mBWOUser != null) { if (mBWOUser.getBWOUserName() != null) { BWOUSERNAME = mBWOUser.getBWOUserName(); } if (mBWOUser.getBWOUAbout() != null) { BWOUabout = mBWOUser.getBWOUAbout(); } if (mBWOUser.getBWOUpictures() != null) { BWOUpictures = mBWOUser.getBWOUpictures(); } }
        // Same copy for the logged-in user; nothing changes if BWUserLab has no entry for BWUID.
        BWUserLab.get(mActivity); mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID); if (mBWUser != null) { if (mBWUser.getBWUserName() != null) { BWUSERNAME = mBWUser.getBWUserName(); } if (mBWUser.getBWUserAbout() != null) { BWUabout = mBWUser.getBWUserAbout(); } if (mBWUser.getBWUprofilepictures() != null) { BWUpictures = mBWUser.getBWUprofilepictures(); } }

	    mOUBWSearchFetchr = new OUBWSearchFetchr();
        // The fetch's onPostExecute runs on the main thread only after onCreate has returned, so
        // rows, which queue thumbnails, are bound only after mThumbnailThread below has been
        // assigned.
        updateItems();

		// Start Thread
	    mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
	    mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			// Called for each finished download with the row's views, the media type and the video
			// URL that getView queued.
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,  VideoView videoView, CustomVideoController mediaController, String mediatype, String videourl) {
	        	// The row's tag is the post that getView stored with setTag, so the post belongs
	        	// to the row as it was last bound.
	        	mRowBWOUser = (BWOUser) rowOf(imageView).getTag();
	        	if (mRowBWOUser != null) { mRowBWOUser.setBWOUpicturesbitmaps(thumbnail); }
	        	// the row of the item, where its audio row, story and over-18 bar are
	        	mInFocusView = rowOf(imageView);
	        	mTableRowwithAudioControls = (TableRow) mInFocusView.findViewById(R.id.gallery_item_audioController);
				// Each delivery overwrites the stored index, so it points to the post delivered
				// most recently.
				PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mRowBWOUser)).commit();
				  // While the fragment is not visible the delivery only records the post and
				  // index; the row views are left unchanged.
				  if (isVisible()) {
				    	// Photo: shows the bitmap and hides the video and the audio controls.
				    	if (mediatype.equals(MEDIA_TYPE_PHOTO) ) {
							videoView.setVisibility(View.INVISIBLE);
							mTableRowwithAudioControls.setVisibility(View.INVISIBLE);
							imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
							imageView.setImageBitmap(thumbnail);
							if (mRowBWOUser != null) {
								if (mRowBWOUser.getBWOUmediansfw() != null) { 
						        	// An NSFW post shows the over-18 image and bar instead of its
						        	// picture until the user presses yes.
						        	if (mRowBWOUser.getBWOUmediansfw().equals("NSFW")) { 
						        		imageView.setImageResource(R.drawable.ic_nsfw_18);
										if (mInFocusView != null) {
							    	        nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
								    		if (nsfwlinearLayout != null) {
												// Make it visible by default, until user input results in change
							    				nsfwlinearLayout.setVisibility(View.VISIBLE);
							        		}
						    	        } 
						        	} 
								}
							}
							// A long press marks the post as selected and opens the activity's
							// context menu for this image.
							imageView.setOnLongClickListener(new View.OnLongClickListener() { 
								public boolean onLongClick(View v) { 
									if (mRowBWOUser != null) { mRowBWOUser.setSelected(true); }
									mActivity.openContextMenu(v); 
									return true; } });
						}
						// Video: the image is hidden unless the post is NSFW, in which case the
						// placeholder and bar are shown while the video below still loads and
						// starts.
						if (mediatype.equals(MEDIA_TYPE_VIDEO) ) {
							imageView.setVisibility(View.INVISIBLE);
							mTableRowwithAudioControls.setVisibility(View.INVISIBLE);
							if (mRowBWOUser != null) {
								if (mRowBWOUser.getBWOUmediansfw() != null) { 
						        	if (mRowBWOUser.getBWOUmediansfw().equals("NSFW")) { 
						        		imageView.setVisibility(View.VISIBLE); 
						        		imageView.setImageResource(R.drawable.ic_nsfw_18);
										if (mInFocusView != null) {
							    	        nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
								    		if (nsfwlinearLayout != null) {
												// Make it visible by default, until user input results in change
							    				nsfwlinearLayout.setVisibility(View.VISIBLE);
							        		}
						    	        }
						        	} 
								}
							}
							Uri uri = Uri.parse(videourl);
							videoView.setVideoURI(uri);
							// The controller starts hidden and appears only through the touch
							// listener below.
							mediaController.setVisibility(View.INVISIBLE);
							mediaController.setAnchorView(videoView);
							// Associate the MediaController with the VideoView.
							videoView.setMediaController(mediaController);
							videoView.requestFocus();
							// handle the show and hide of mediacontroller
					        videoView.setOnTouchListener( new View.OnTouchListener() { 
							@Override
					        public boolean onTouch(View view, MotionEvent event) { 
					            switch(event.getAction() ) { 
					            case MotionEvent.ACTION_DOWN: 
					            case MotionEvent.ACTION_MOVE: 
					            case MotionEvent.ACTION_UP: 
									// show the controller only while the video sits in the middle band of the screen
									Rect myViewRect = new Rect();
									videoView.getGlobalVisibleRect(myViewRect);
									// Example: with a screen height of 1920 pixels, a top of 600
									// gives 0.3125, inside the band, so the controller shows; a
									// top of 1700 gives about 0.885, so it hides.
									float y = myViewRect.top;
							        float screenheight = Resources.getSystem().getDisplayMetrics().heightPixels;  
							        float ypost = Math.abs(y) / screenheight;
							            // When the fragment is not visible the controller is only
							            // hidden, whatever the position.
							            if (mIsVisibleToUser) { if (ypost > 0.10 && ypost < 0.80) {
												videoView.setMediaController(mediaController);
									        	mediaController.setVisibility(View.VISIBLE);
									        	mediaController.show(); } else { mediaController.hide();mediaController.setVisibility(View.INVISIBLE);
									        	}
							            } else { mediaController.setVisibility(View.INVISIBLE);
									        	}
					                break; 	
					            case MotionEvent.ACTION_CANCEL:
							        	// A cancelled gesture hides a controller that is showing.
							        	if (mediaController.isShowing()) {mediaController.hide();}
									} 
					            // Returning true consumes every touch event, so the VideoView's
					            // own touch handling does not run.
					            return true; } 
					        }); 
							// Playback starts as soon as the video is delivered, without user
							// input.
							videoView.start();
						}
						// Audio: shows the thumbnail and this row's play and stop controls.
						if (mediatype.equals(MEDIA_TYPE_AUDIO) ) {
							videoView.setVisibility(View.INVISIBLE); 
				            imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
				            imageView.setImageBitmap(thumbnail); 
							if (mRowBWOUser != null) {
								if (mRowBWOUser.getBWOUmediansfw() != null) { 
						        	if (mRowBWOUser.getBWOUmediansfw().equals("NSFW")) { 
						        		imageView.setVisibility(View.VISIBLE); 
						        		imageView.setImageResource(R.drawable.ic_nsfw_18);
										if (mInFocusView != null) {
							    	        nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
								    		if (nsfwlinearLayout != null) {
												// Make it visible by default, until user input results in change
							    				nsfwlinearLayout.setVisibility(View.VISIBLE);
							        		}
						    	        }
						        	} 
								}
							}
							if (mInFocusView != null) {
					        	mTableRowwithAudioControls = (TableRow) mInFocusView.findViewById(R.id.gallery_item_audioController);
					        	if (mTableRowwithAudioControls != null) {
					        		mTableRowwithAudioControls.setVisibility(View.VISIBLE);
					        	}
					        }
						}
						// Text: shows the story block with the post's title text; nothing is shown
						// when the row has no story views.
						if (mediatype.equals(MEDIA_TYPE_TEXT) ) {
							videoView.setVisibility(View.INVISIBLE); 
							if (mInFocusView != null) {
					        	storylinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_oustorylinearLayout);
					        	storytextView = (TextView) mInFocusView.findViewById(R.id.gallery_item_oustorytextView);
					        	if (storylinearLayout != null && storytextView != null) {
					        		storylinearLayout.setVisibility(View.VISIBLE);
					        		storytextView.setVisibility(View.VISIBLE);
									if (mRowBWOUser != null && mRowBWOUser.getBWOUpicturetitles() != null) {
					        			storytextView.setText(mRowBWOUser.getBWOUpicturetitles());  
					        		}
					        	}
					        }
						}	
				  }
		      }
		    });
	    // The thread must be running before rows queue work on it.
	    mThumbnailThread.start();
	    mThumbnailThread.getLooper();
	}
	
	/**
	 * Starts a new fetch each time; the result replaces the current adapter.
	 */
	public void updateItems() {
        new FetchItemsTask(ENDPOINT_2).execute();
    }

    /**
     * Fetches the post list off the main thread; it returns an empty list when the fragment has no
     * activity.
     */
    private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<BWOUser>> {
        private String mUrl;

        public FetchItemsTask(String url) {
            mUrl = url;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected ArrayList<BWOUser> doInBackground(Void... params) {
        	ArrayList<BWOUser> mBWOUserItems = new ArrayList<BWOUser>();

			if (mActivity != null) {

	    		uJoinedDate = new Date();
	            ServerDate = sdf.format(uJoinedDate);
	            ServerTime = stf.format(uJoinedDate);

	            // Local URL that shadows the RunUrl field; the builder encodes each value, for
	            // example the space in the "yyyy-MM-dd HH:mm:ss" date.
	            String RunUrl = Uri.parse(mUrl).buildUpon()
		            	.appendQueryParameter(GETOPTION, PARAMS_OPTION_8)	            	
		            	.appendQueryParameter(GETUSERUN, BWUStringID )
		            	.appendQueryParameter(GETUSERJOINDATE, ServerDate)
			            .build().toString();

	            // Get Items
				BWOUserLab.get(mActivity);

	            // The result may be null; onPostExecute then leaves the current adapter in place.
	            mBWOUserItems = new OUBWSearchFetchr().fetchItems(RunUrl);
			}
            return mBWOUserItems;
        }

        @Override
        protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
        	
        	mBWOUseritems = bwouseritems;
            // A fresh adapter is made for every successful fetch, so rows are rebound from the new
            // list.
            if (mBWOUseritems != null && getActivity() != null) { // none once the screen is left
            	listadapter = new BWOUserAdapter(mBWOUseritems);
                setListAdapter(listadapter);
	        }
        }
    }

	@Override
	public void onDestroy() {
		// With a retained instance this runs only when the fragment is finally removed; pending
		// downloads are dropped before the thread quits.
		super.onDestroy();
		mThumbnailThread.clearQueue(); 
		mThumbnailThread.quit();
		mPlayer.stop();
	}
	
	@Override
	public void onDestroyView() {
       super.onDestroyView();
       // Queued entries hold views of the destroyed hierarchy, so they are dropped; the thread
       // itself keeps running for the retained instance.
       mThumbnailThread.clearQueue();  
    }
	
	public void onStart() {
        super.onStart();
        // Must be set before handleVisible, which returns early while it is false.
        isStarted = true;
            handleVisible();
    }
    public void onStop() {
        super.onStop();
            // Stopping always clears visibility, whatever the visible hint says.
            onInVisible();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visible hint is set from onCreate and, typically, by a pager when this page is
        // selected or left. Becoming visible runs onVisible once started; becoming hidden clears
        // the flag only if the fragment is resumed.
        super.setUserVisibleHint(isVisibleToUser);
        handleVisible();
        if (isResumed() && !isVisibleToUser) { 
        	onInVisible();
        }
    }
	
	
  @SuppressLint("NewApi")
public void onVisible() {
	  mIsVisibleToUser = true;
	    mActivity.setTitle(R.string.tab_photos_videos);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            mActivity.getActionBar().setIcon(R.drawable.ic_menu_gallery);
	        } 
    }
  	public void onInVisible() {
  		mIsVisibleToUser = false;
    }
    
  	/**
  	 * Only turns visibility on; a false hint is handled by the callers.
  	 */
  	private void handleVisible() {
        if (!isStarted) {
            return;
        }
        if (getUserVisibleHint()) {
            onVisible();
        } 
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Uses the ListFragment's default layout and only takes its ListView.
		View containerview = super.onCreateView(inflater, parent, savedInstanceState);

		listView = (ListView) containerview.findViewById(android.R.id.list);

		// Registering the list makes a long press on a row open the context menu with an
		// AdapterContextMenuInfo that gives the row position.
		registerForContextMenu(listView);

		return containerview;
	} 

	/**
	 * Disables the play button held in mPlayButton while audio plays; the click handlers set
	 * mPlayButton to their own row's button first.
	 */
	void updateButtons() {
        boolean playing = mPlayer.isPlaying();
        mPlayButton.setEnabled(!playing);
    }
	
	/**
	 * Inclusive range: for 0 and 32000, nextInt(32001) returns 0 to 32000, and adding 0 leaves
	 * that unchanged. If getmax is below getmin the bound is not positive and nextInt throws
	 * IllegalArgumentException.
	 */
	public static int randomCount(int getmin, int getmax) {
		Random r = new Random();
		return r.nextInt((getmax - getmin) + 1) + getmin;
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = mActivity.getMenuInflater(); 
        inflater.inflate(R.menu.list_media_item_bwuser_context, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The position from the menu info selects the post in the current adapter; that post stays
    	// in mBWOUser for the delete dialog's result.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        BWOUserAdapter adapter = (BWOUserAdapter)getListAdapter();
        mBWOUser = adapter.getItem(position);
    	
        switch (item.getItemId()) {
        case R.id.menu_item_download:
        	if (mBWOUser != null) {
        		mediaType = mBWOUser.getBWOUmediatype();
            	if (mediaType.equals(MEDIA_TYPE_PHOTO)) { filePath = mBWOUser.getBWOUpictures();  }
            	if (mediaType.equals(MEDIA_TYPE_VIDEO)) { filePath = mBWOUser.getBWOUvideos();  }
            	// Audio files are stored in the videos field, so that URL is used.
            	if (mediaType.equals(MEDIA_TYPE_AUDIO)) { filePath = mBWOUser.getBWOUvideos();  }
            	if (filePath != null) {
                    // Without an extension after the last slash, the file is saved as mp4 under
                    // the current time in milliseconds; for example "media/clip" and "media/" both
                    // become "<millis>.mp4", while "media/song.mp3" gives "song" and "mp3".
                    if (filePath.length() == filePath.lastIndexOf("/") + 1 || filePath.lastIndexOf(".") < filePath.lastIndexOf("/")) { file_extn = "mp4"; fileName = String.valueOf(System.currentTimeMillis()); } else {
                    file_extn = filePath.substring(filePath.lastIndexOf(".") + 1);
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")); }
                    if (file_extn != null && fileName != null && filePath != null) {
                        parentdir = Environment.getExternalStorageDirectory().toString();
                        // Avoids a doubled slash: a root such as "/storage/emulated/0" gets
                        // "/Belrefen/", while one ending in "/" gets "Belrefen/".
                        if (parentdir.length() == parentdir.lastIndexOf("/") + 1) { userfoldername = "Belrefen/"; } else { userfoldername = "/Belrefen/"; }
                        // The toast is shown before the download is started, and any exception
                        // from the download is ignored.
                        try { Toast.makeText(getActivity(), TOAST_FILE_DOWNLOADED, Toast.LENGTH_LONG).show(); mOUBWSearchFetchr.downloadUrl(filePath, parentdir + userfoldername, fileName + "." + file_extn);  
                        } catch (FileNotFoundException e) { } catch (ClientProtocolException e) { } catch (IOException e) { } catch (Exception e) { }
                    }
            	}
        	}
            return true;
        case R.id.menu_item_fullscreen:
        	if (mBWOUser != null) { 
        		mediaType = mBWOUser.getBWOUmediatype();
            	if (mediaType.equals(MEDIA_TYPE_PHOTO)) { filePath = mBWOUser.getBWOUpictures();  }
            	if (mediaType.equals(MEDIA_TYPE_VIDEO)) { filePath = mBWOUser.getBWOUvideos();  }
            	
                // The full-screen activity is given no extras; the chosen post is passed only as
                // the stored index.
                PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser)).commit();
                mIntent = new Intent(mActivity, BWUFullScreenActivity.class);
                startActivity(mIntent);
            }
            return true;
        case R.id.menu_item_share:
             // Offer a chooser to share the post as text
             Intent sp = new Intent(Intent.ACTION_SEND);
             sp.setType("text/plain");
             // Shares fixed text only; nothing from the chosen post is added.
             sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
             sp.putExtra(Intent.EXTRA_TEXT, "Check out this post that I found on the app Belrefen! ");
             sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
             startActivity(sp);
             return true;
        case R.id.menu_item_delete:
            // Delete an item
        	// Pick DELETE MEDIA alert
        	mDialog = "DELETE";
        	mItem = item;
	        FragmentManager fm = getActivity().getSupportFragmentManager();
	        DialogDeleteMediaFragment dialog = new DialogDeleteMediaFragment();
	        // The target fragment lets the dialog return its choice to onActivityResult with
	        // REQUEST_DELETE_MEDIA.
	        dialog.setTargetFragment(BWUMediaListFragment.this, REQUEST_DELETE_MEDIA);
	        dialog.show(fm, DIALOG_DELETE_MEDIA);
	        return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// called when any dialog called back to its caller
        if (resultCode != Activity.RESULT_OK) { return; }
        if (requestCode == REQUEST_DELETE_MEDIA && mDialog == "DELETE") {
			Boolean ifSelected = (Boolean)data.getSerializableExtra(DialogDeleteMediaFragment.EXTRA_DELETE_MEDIA);
		    if (ifSelected) {
		    	mDialog = "DELETE";
				// REMOVE ITEM!
				// the item the context menu was opened on
	        	if (mBWOUseritems != null && mBWOUser != null && mBWOUser.getBWOUmidbw() != null ) { 
	        		midbw = mBWOUser.getBWOUmidbw(); }
				// The row disappears locally at once, before the server request is made.
				mBWOUseritems.remove(mBWOUser); 
				listadapter.notifyDataSetChanged(); 
				
	            // Builds an option-17 request carrying the user, post id, stored location and
	            // current time; any failure is ignored.
	            try {
	                uCountry = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userlocation", null); 
	                uLatitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLatitude", null); 
	                uLongitude = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userLongitude", null); 

		    		uJoinedDate = new Date();
		            ServerDate = sdf.format(uJoinedDate);
		            ServerTime = stf.format(uJoinedDate);

	                RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
        	            	.appendQueryParameter(GETOPTION, PARAMS_OPTION_17)	            	
        	            	.appendQueryParameter(GETUSERUN, BWUStringID )
        	            	.appendQueryParameter(GETMEDIAMIDBW, midbw )
        	            	.appendQueryParameter(GETUSERCOUNTRY, uCountry)
        	            	.appendQueryParameter(GETUSERLATITUDE, uLatitude)
        	            	.appendQueryParameter(GETUSERLONGITUDE, uLongitude)
        	            	.appendQueryParameter(GETUSERJOINDATE, ServerDate)
    		            .build().toString();            
	                mOUBWSearchFetchr.runUrl(RunUrl);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Exception e) { 
				}	    	
				// The success message is shown whether or not the request succeeded.
				if (mActivity != null) { Toast.makeText(mActivity, mActivity.getResources().getString(R.string.user_success_hint), Toast.LENGTH_LONG).show(); }
		    }
        }
    }
    
    // menu items at the top navigation bar, overflowed under
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the fragment's items to the activity's options menu; setHasOptionsMenu in onCreate
        // makes this run.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bw_fragment, menu);
    }
	
    @SuppressLint("NewApi")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Each item opens its screen with a fresh intent kept in mIntent.
        case R.id.menu_item_search:
            mIntent = new Intent(getActivity(), OUBWListActivity.class);
            startActivity(mIntent);
        	return true;
        case R.id.menu_item_messages:
            // the alarms are always switched on, whatever their current state
            PollService.setServiceAlarm(mActivity, true);
            PollInternetService.setServiceAlarm(mActivity, true);
            PollFeedService.setServiceAlarm(mActivity, true);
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
            // Consumed with no action.
            return true;
        case R.id.menu_item_preferences:
            mIntent = new Intent(mActivity, UPreferenceStartActivity.class);
            startActivity(mIntent);
        	return true;
        case R.id.menu_item_contactus:
            mIntent = new Intent(mActivity, BWUContactUsActivity.class);
            startActivity(mIntent);
            return true;
        case R.id.menu_item_logout:
            // Only opens the login screen; the stored user id is left unchanged.
            mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
            startActivity(mIntent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // With a count of 3 the messages item gets the title "3 " and is made visible; with 0 or
        // less the menu keeps its inflated state.
        super.onPrepareOptionsMenu(menu);

        // Set up messages toggle 
            MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
	        if (countnewMessage > 0 ) {
	        	toggleMessageItem.setTitle(countnewMessage + " " );
	        	toggleMessageItem.setVisible(true);
	            }
	        }
    
@SuppressLint("NewApi")
private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
        public BWOUserAdapter(ArrayList<BWOUser> bwouseritems) {
            super(getActivity(), 0, bwouseritems);
        }
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Rows are recycled, so every view below is reset or rebound each time.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                    .inflate(R.layout.list_item_ou, null);
            }
			BWOUser item = getItem(position);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            // The subtitle is set for every row bound, so it shows the name from the last
	            // bound row.
	            getActivity().getActionBar().setSubtitle(item.getBWOUserName());
	        }

			// Stored so the thumbnail listener can map the row back to its post.
			getposition = position;
			// the row's post, which the thumbnail listener finds through rowOf
			convertView.setTag(item);

    		TextView ounameTextView =  (TextView)convertView.findViewById(R.id.gallery_list_item_ounameTextView);
    		// The name is set first; an empty name is then replaced by the hint string.
    		ounameTextView.setText(item.getBWOUserName());
			// check to set proper username
    		if (item != null && item.getBWOUserName() != null) { 
    			if (item.getBWOUserName().equals("")) { ounameTextView.setText(R.string.user_search_empty_hint); }
    		} 

    		ounameTextView.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					// open the tabs of the user who posted this item
					Intent suid = new Intent( mActivity, OUBWTabActivity.class);
					suid.putExtra(OUBWTabActivity.EXTRA_BWOUID, String.valueOf(item.getBWOUID()));
					suid.putExtra(OUBWTabActivity.EXTRA_BWOUStringID, item.getBWOUStringID());
					suid.putExtra(OUBWTabActivity.EXTRA_BWOUSERNAME, item.getBWOUserName());
					suid.putExtra(OUBWTabActivity.EXTRA_BWOUpictures, item.getBWOUpictures());
					startActivity(suid); } });
			
    		TextView oupicturecommentsTextView =  (TextView)convertView.findViewById(R.id.gallery_list_item_oubwcommentTextView);
    		oupicturecommentsTextView.setText(item.getBWOUpicturetitles());

    		TextView oupicturetagsTextView =  (TextView)convertView.findViewById(R.id.gallery_list_item_tagsTextView);
    		oupicturetagsTextView.setText(item.getBWOUpicturetags());

    		ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_item_imageView);
    		// Resets the recycled image to a placeholder until the downloader delivers this row's
    		// bitmap.
    		imageView.setImageResource(R.drawable.ic_no_content_spaceman);
				    		
    		VideoView videoView = (VideoView)convertView.findViewById(R.id.gallery_item_videoView1); 

    		// A new controller is made on every bind, so each delivery gets the controller queued
    		// with its row.
    		CustomVideoController mediaController = new CustomVideoController(mActivity, mActivity);

             // handle hide of mediacontroller when user moves focus elsewhere
		        convertView.setOnTouchListener( new View.OnTouchListener() { 
				@Override
		        public boolean onTouch(View view, MotionEvent event) { 
		            switch(event.getAction() ) { 
		            case MotionEvent.ACTION_DOWN: 
		            case MotionEvent.ACTION_MOVE:     
		            case MotionEvent.ACTION_UP: 
		                break;
		            case MotionEvent.ACTION_CANCEL:
				        	if (mediaController.isShowing()) {mediaController.hide();}
		                break; 	
						}
		            return true; } 
		        });

	        mTableRowwithAudioControls = (TableRow)convertView.findViewById(R.id.gallery_item_audioController);
					    
			// The final local keeps this row's button; the click handlers put it back into
			// mPlayButton, which later binds overwrite.
			final Button playButton = mPlayButton = (Button)convertView.findViewById(R.id.gallery_item_playButton);
	        mStopButton = (Button)convertView.findViewById(R.id.gallery_item_stopButton);

	        mPlayButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // AudioPlayer plays the post stored under mediabwouserindex: this row's
	                PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
	                mPlayButton = playButton;
	                mPlayer.play(getActivity());
	                updateButtons();
	            }
	        });

	        mStopButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // Stops whatever is playing, even if it was started from another row.
	                mPlayer.stop();
	                mPlayButton = playButton;
	                updateButtons();
	            }
	        });
		
	        storylinearLayout = (LinearLayout)convertView.findViewById(R.id.gallery_item_oustorylinearLayout);
	    	storytextView = (TextView)convertView.findViewById(R.id.gallery_item_oustorytextView);
	    	
	        ImageView ouprofimgimageView = (ImageView)convertView.findViewById(R.id.gallery_item_imageView_oubwprofpic);
            ouprofimgimageView.setImageResource(R.drawable.ic_no_content_spaceman);
		  	
            ImageView ousharepostimageView = (ImageView)convertView.findViewById(R.id.gallery_item_share_imageView);
	    	ousharepostimageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
	        	// Offer a chooser to share the post as text
	             Intent sp = new Intent(Intent.ACTION_SEND);
	             sp.setType("text/plain");
	             sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
	             sp.putExtra(Intent.EXTRA_TEXT, "Check out this post that I found on the app Belrefen! ");
	             sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
	             startActivity(sp);
	             }
	        });
		  
            ImageView oupostcommentimageView = (ImageView)convertView.findViewById(R.id.gallery_item_comments_imageView);
            oupostcommentimageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
		          // launch comment activity
					PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
		            mIntent = new Intent(mActivity, UCommentListActivity.class);
		            startActivity(mIntent);
		            } });
		  
            // Chosen anew on every bind, so a row scrolled away and back shows a different count.
            final int randomCount = randomCount(COUNT_LIKE_MIN, COUNT_LIKE_MAX);

            final TextView oupostcountliketextView = (TextView) convertView.findViewById(R.id.gallery_item_like_textView);
			oupostcountliketextView.setText(String.valueOf(randomCount));
            
            final ImageView oupostlikeimageView = (ImageView)convertView.findViewById(R.id.gallery_item_like_imageView);
            oupostlikeimageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
	        	
	        	// like count of the post is randomized between min and max, plus one when liked
				    if (!ouphotoLike) {
				    	oupostlikeimageView.setImageResource(R.drawable.ic_launcher_emojikiss_on);
				    	ouphotoLike = true;
					    oupostcountliketextView.setText(String.valueOf(randomCount + 1));
				    } else {
				    	oupostlikeimageView.setImageResource(R.drawable.ic_launcher_emojikiss_off);
				    	ouphotoLike = false;
						oupostcountliketextView.setText(String.valueOf(randomCount));
				    	}
		            } });
		  
            final ImageView oupostreblogimageView = (ImageView)convertView.findViewById(R.id.gallery_item_reblog_imageView);
            // Hidden on every bind, even though a click handler is attached below.
            oupostreblogimageView.setVisibility(View.INVISIBLE);
            oupostreblogimageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					// launch reblog
					PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
		            mIntent = new Intent(mActivity, BWUReblogMediaActivity.class);
		            startActivity(mIntent);
		            }});
		  
	        nsfwlinearLayout = (LinearLayout)convertView.findViewById(R.id.gallery_item_nsfwlinearLayout);
			over18YesButton = (Button)convertView.findViewById(R.id.gallery_item_yesButton);
			over18NoButton = (Button)convertView.findViewById(R.id.gallery_item_noButton);

	        over18YesButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	((View) v.getParent()).setVisibility(View.INVISIBLE);
	            }
	        });
	        over18NoButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	((View) v.getParent()).setVisibility(View.VISIBLE);
	            }
	        });

			/** get the listfragment to use the thread handler **/

			mThumbnailThread.queueThumbnail(imageView, videoView, mediaController, imageView, item.getBWOUmediatype(), item.getBWOUvideos(), item.getBWOUpictures(), item.getBWOUpicturewidths(), item.getBWOUpictureheights());

			// Returns the recycled or newly inflated row with all its views rebound.
			return convertView;
        }
    }

}
