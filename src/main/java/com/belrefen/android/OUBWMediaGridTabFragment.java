/*
 * Shows another user's posts (photo, video, audio or text) as a grid inside a tab, and lets the
 * signed-in user download, share or open a post full screen, and follow or block that user. The
 * other user comes from the arguments built by newInstance. The signed-in user's id is read from
 * default shared preferences in onAttach. onCreate starts FetchItemsTask, which builds a listing
 * URL off the main thread and hands the result to BWOUserAdapter. Each adapter cell queues itself
 * on the ThumbnailDownloader thread, and the downloader's listener fills the cell by media type on
 * the thread of the Handler made in onCreate. Follow and block changes are sent to ENDPOINT_2
 * through runUrl, some only after a confirmation dialog whose answer returns through
 * onActivityResult.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * setRetainInstance in onCreate keeps this object across activity recreation, so onCreate and its
 * thread start run once while onAttach and onCreateView run again for each new activity.
 */
public class OUBWMediaGridTabFragment extends VisibleFragment {
	
	private static final String TAG = "OUBWMediaGridTabFragment";
	/**
	 * Listing endpoint; FetchItemsTask appends method, option and other-user parameters to it.
	 */
	private static final String ENDPOINT_1 = "https://media.example/service/testflickr.php";
	/**
	 * Receives follow, unfollow, block and unblock requests built in onOptionsItemSelected and
	 * onActivityResult.
	 */
	private static final String ENDPOINT_2 = "https://media.example/service/MANAGEprofile.php";
	/**
	 * Sent as "method" when no saved search query exists; METHOD_SEARCH plus PARAMS_TEXT are sent
	 * when one does.
	 */
	private static final String METHOD_GET_RECENT = "flickr.photos.getRecent";
	private static final String METHOD_SEARCH = "flickr.photos.search";
	private static final String PARAMS_TEXT = "text";
	/**
	 * Each listing request carries PARAMS_OPTION_2. PARAMS_OPTION_6 goes with both a direct follow
	 * and a confirmed block, PARAMS_OPTION_13 with an unblock and PARAMS_OPTION_14 with a
	 * confirmed unfollow.
	 */
	private static final String PARAMS_OPTION_2 = "2";
	private static final String PARAMS_OPTION_6 = "6";
	private static final String PARAMS_OPTION_13 = "13";
	private static final String PARAMS_OPTION_14 = "14";
	private static final String TOAST_FILE_DOWNLOADED = "File Downloaded";
	private static final String DIALOG_UNFOLLOW_OTHER_USER = "unfollowOtherUser";
	private static final String DIALOG_BLOCK_OTHER_USER = "blockOtherUser";
	/**
	 * Both request codes equal 0, so onActivityResult tells the two dialogs apart by mDialog and
	 * not by the code.
	 */
	private static final int REQUEST_UNFOLLOW_OTHER_USER = 0;
	private static final int REQUEST_BLOCK_OTHER_USER = 0;

	/**
	 * Query parameter names. The USER ones carry the signed-in user's values and the OtherUSER
	 * ones carry the shown user's values.
	 */
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETOTHERUSERUN = "getOtherUSERUN";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String GETOTHERUSERDISPLAYNAME = "getOtherUSERDISPLAYNAME";
	private static final String GETUSERPICTURETITLE = "getUSERPICTURETITLE";
	private static final String GETOTHERUSERPICTURETITLE = "getOtherUSERPICTURETITLE";
	private static final String GETUSERABOUT = "getUSERABOUT";
	private static final String GETOTHERUSERABOUT = "getOtherUSERABOUT";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";

	/**
	 * The shown user; BWOUStringID, BWOUSERNAME and BWOUpicturetitles come from the same arguments
	 * and feed every request.
	 */
	private UUID BWOUID;
	private String BWOUStringID;
	private String BWOUSERNAME;
	private static String BWOUpictures = "";
	private String BWOUabout = "";
	private String BWOUpicturetitles;

	private Drawable BWOUpicturedrawable;
	
	/**
	 * The signed-in user, parsed from the "userName" preference in onAttach.
	 */
	private UUID BWUID;
	private String BWUStringID;
	private String BWUSERNAME = "";
	private String BWUpictures = "";
	private String BWUabout = "";
	
	private MenuItem mItem;
	private Button mPlayButton;
	private Button mStopButton;
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private String MEDIA_TYPE_TEXT = "text";
	/**
	 * The date fields are first formatted when the fragment is constructed and are refreshed at
	 * each fetch in doInBackground. ServerDate, as "yyyy-MM-dd HH:mm:ss", is sent as
	 * GETUSERJOINDATE.
	 */
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf = new SimpleDateFormat ("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);
	/**
	 * Scratch values for the download and fullscreen context-menu actions, overwritten on each
	 * selection.
	 */
	private String filePath = "";
	private String fileName = "";
	private String file_extn = ""; 
	private String mediaType = "";
	private String parentdir;
	private String userfoldername;
	private int mediaSize = 0;
	
	private int getposition;
	
	/**
	 * One player shared by the play and stop buttons of every cell; onDestroy stops it.
	 */
	private AudioPlayer mPlayer = new AudioPlayer();

	private GridView mGridView;
	private BWOUserAdapter adapter;
	
	private FragmentTabHost mTabHost;
	private LinearLayout nsfwlinearLayout;
	LinearLayout storylinearLayout;
	TextView storytextView;
	
	/**
	 * Read from preferences in onAttach; a value above zero is shown as the messages menu title.
	 */
	private int countnewMessage = 0;
	private String newMessage;
	private TableRow mTableRowwithAudioControls;
	
	/**
	 * Set by onVisible and cleared by onInVisible. It gates whether a scrolling video shows its
	 * controller.
	 */
	private boolean mIsVisibleToUser;
	private boolean isStarted;
	private Button over18YesButton;
	private Button over18NoButton;

	/**
	 * Set to "UNFOLLOW" or "BLOCK" just before the matching dialog is shown, so onActivityResult
	 * knows which answer arrived.
	 */
	private String mDialog = "";
	
	private boolean ouphotoLike = false;
	private ArrayList<UMessage> mUMessage;
	private UMessage messageitem;
	private String uMessage;
	/**
	 * mBWOUser is reassigned in onCreate (lab lookup of the shown user), in the thumbnail listener
	 * (the post of the cell) and in onContextItemSelected (the chosen post). The follow and block
	 * menu items act on whichever was set last.
	 */
	private BWUser mBWUser;
	private ArrayList<BWOUser> mBWOUseritems;
	private BWOUser mBWOUser;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private Bitmap mBitmap;
	ThumbnailDownloader<ImageView> mThumbnailThread;
	private String RunUrl;
	/**
	 * The grid's focused descendant at the time a thumbnail arrives. The listener searches it for
	 * the NSFW panel, audio row and story views, and skips those steps when it is null.
	 */
	private View mInFocusView;
	private Intent mIntent;
	private Activity mActivity;
	private Uri mUri;
	
	/**
	 * Runs before onCreate and again after each activity recreation, so mActivity always points at
	 * the current activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		BWOUID = (UUID) getArguments().getSerializable(OUBWTabActivity.EXTRA_BWOUID); // this instance's user
		BWOUStringID = getArguments().getString(OUBWTabActivity.EXTRA_BWOUStringID);
		BWOUSERNAME = getArguments().getString(OUBWTabActivity.EXTRA_BWOUSERNAME);
		BWOUpicturetitles = getArguments().getString(OUBWTabActivity.EXTRA_BWOUpicturetitles);
		// Unread-message count and text that other screens store in default preferences; count
		// defaults to 0.
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("countnewMessage", 0);
		newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("newMessage", null);
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userName", null);
		// A missing or empty "userName" preference, or an id with no BWUserLab entry, opens
		// UStartCrimeActivity. The method still finishes, so the fields may stay unset. A
		// non-empty value that is not a UUID makes UUID.fromString throw IllegalArgumentException.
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
		} else { //display the start crime activity
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
    		startActivity(mIntent);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		// This goes through the override below. isStarted is still false, so handleVisible returns
		// at once, and isResumed is false, so onInVisible is not called.
		setUserVisibleHint(false);
		
		// BWOUabout keeps its "" default when the user is missing or has no about text, so the
		// follow request never receives null for it.
		BWOUserLab.get(mActivity);
		mBWOUser = BWOUserLab.get(mActivity).getBWOUser(BWOUID);
		if (mBWOUser != null) {
			if (mBWOUser.getBWOUAbout() != null) {
				BWOUabout = mBWOUser.getBWOUAbout();
			}
		}
		
		// The map icon is the fallback action-bar icon. It is replaced by the shown user's profile
		// bitmap when the lab copy has one loaded.
		BWOUpicturedrawable = mActivity.getResources().getDrawable(R.drawable.ic_menu_mapmode);
		if (mBWOUser != null && mBWOUser.getBWOUprofilepicturesbitmaps() != null) {
            BWOUpicturedrawable = new BitmapDrawable(mActivity.getResources(),mBWOUser.getBWOUprofilepicturesbitmaps());
		}
		
		// On first creation mIsVisibleToUser is still false, so this block is skipped. onVisible
		// does the same title and icon work once the tab is started and visible.
		if (mIsVisibleToUser) {
		
			mActivity.setTitle(R.string.user_feed_explore_label);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mActivity.getActionBar().setIcon(R.drawable.ic_menu_mapmode);
			}
			if (BWOUSERNAME != null && !BWOUSERNAME.equals("")) {
				mActivity.setTitle(BWOUSERNAME);
			}
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && BWOUpicturedrawable != null && !BWOUpicturedrawable.equals("")) {
	            mActivity.getActionBar().setIcon(BWOUpicturedrawable);
	        }
		}

		mOUBWSearchFetchr = new OUBWSearchFetchr();
		
		BWOUserLab.get(mActivity);
		// Starting list from the lab; onPostExecute replaces it with the fetched list.
		mBWOUseritems = BWOUserLab.get(mActivity).getBWOUsers();

		BWUserLab.get(mActivity);
		// BWUSERNAME and BWUabout default to "", so missing values are sent as empty parameters.
		mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		if (mBWUser != null) {
			if (mBWUser.getBWUserName() != null) {
				BWUSERNAME = mBWUser.getBWUserName();
			}
			if (mBWUser.getBWUserAbout() != null) {
				BWUabout = mBWUser.getBWUserAbout();
			}
		}
		
		// The task's onPostExecute is delivered on the main thread only after onCreate returns. By
		// then mThumbnailThread exists and is started, so getView can queue cells.
		updateItems();
		
        // The ThumbnailDownloader works on a background thread.
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());

        // The ThumbnailDownloader will notify us on the main thread whenever a thumbnail is downloaded.
		mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			
			// Called once per finished download with the views of the cell that queued it.
			// mediatype selects one of four branches, and any other value changes no view.
			@Override
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail, VideoView videoView, CustomVideoController mediaController, String mediatype, String videourl) {
               //This method will be invoked on the main thread.
			         //imageView should be the same imageView that originally requested the thumbnail download
				
				mBWOUser = (BWOUser) imageView.getTag(); // the post of the cell that asked for it
				// Caches the bitmap on the post so later code reading getBWOUpicturesbitmaps can
				// reuse it.
				if (mBWOUser != null) {
					mBWOUser.setBWOUpicturesbitmaps(thumbnail);
				}

				
				if (mGridView != null) {
					mInFocusView = mGridView.findFocus();
				}
				
				// Saves the post's lab index under "mediabwouserindex". commit writes
				// synchronously on this thread.
				PreferenceManager.getDefaultSharedPreferences(mActivity)
                .edit()
                .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser))
                .commit();
				
				 // isVisible is true only while the fragment is added, not hidden, and its view is
				 // attached and shown; otherwise the cell views are left alone.
				 if (isVisible()) {
					if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
						videoView.setVisibility(View.INVISIBLE);
						mTableRowwithAudioControls.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
						imageView.setImageBitmap(thumbnail);
						if (mBWOUser != null) {
							
							// For posts marked "NSFW" the image is swapped for the over-18
							// placeholder and the focused cell's confirmation panel is shown.
							if (mBWOUser.getBWOUmediansfw() != null && mBWOUser.getBWOUmediansfw().equals("NSFW")) {
								imageView.setImageResource(R.drawable.ic_nsfw_18);
								
								if (mInFocusView != null) {
									nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
									if (nsfwlinearLayout != null) {
										nsfwlinearLayout.setVisibility(View.VISIBLE);
									}
								}
							 }
						}
						
						// Long press opens the context menu whose items onContextItemSelected
						// handles.
						imageView.setOnLongClickListener(new View.OnLongClickListener() {
		
					        	@Override
					        	public boolean onLongClick(View v) {
					        	// this is where the click took place 
					        		mActivity.openContextMenu(v);
					        		return true;
					        	}
					        });
					}
					
					// Video branch: the image is hidden and the VideoView plays the URL, with a
					// controller that only appears through the scroll listener below.
					if (mediatype.equals(MEDIA_TYPE_VIDEO)) {
						
						if (imageView != null) {
							// Measured height is 0 before the first layout pass, so the minimum
							// height is copied only after the image has been measured.
							if (imageView.getMeasuredHeight() != 0) {
								videoView.setMinimumHeight(imageView.getMeasuredHeight());
							}
						}
						
						imageView.setVisibility(View.INVISIBLE);
						mTableRowwithAudioControls.setVisibility(View.INVISIBLE);
						if (mBWOUser != null) {
							
							if (mBWOUser.getBWOUmediansfw() != null && mBWOUser.getBWOUmediansfw().equals("NSFW")) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.ic_nsfw_18);
								if (mInFocusView != null) {

									nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
									if (nsfwlinearLayout != null) {
										nsfwlinearLayout.setVisibility(View.VISIBLE);
									}
								}
							 }
						}
						
						// Playback starts at once with the controller hidden; the anchor and
						// controller are set again after start.
						Uri uri=Uri.parse(videourl);
						videoView.setVideoURI(uri);
						mediaController.setVisibility(View.INVISIBLE);
						mediaController.setAnchorView(videoView);
						videoView.setMediaController(mediaController);
						videoView.requestFocus();
						videoView.setOnLongClickListener(new View.OnLongClickListener() {
					           
					        	@Override
					        	public boolean onLongClick(View v) {
					        	// this is where the click took place 
					        		mActivity.openContextMenu(v);
					        		return true;
					        	}
					        });
						
						if (videoView.getTag() != null) { // one scroll listener per cell, not one more per download
							mGridView.getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) videoView.getTag());
						}
						// The listener is kept in the view's tag so the next delivery for this
						// cell can find and remove it.
						videoView.setTag(new ViewTreeObserver.OnScrollChangedListener() {
						      @Override
						      public void onScrollChanged() {
						    	  Toast.makeText(OUBWMediaGridTabFragment.this.getActivity(), "We are scrolling", Toast.LENGTH_LONG).show();
						    	  //check inside a Fragment if it is on screen
						    	  Rect myViewRect = new Rect();
						    	  videoView.getGlobalVisibleRect(myViewRect);
						    	  //You can get left corner x,y points like this: myViewRect.left, myViewRect.top
						    	  float y = myViewRect.top;
						    	  
						    	  // ypost is the view's top as a fraction of screen height. With a
						    	  // 1920-pixel screen, a top of 960 gives 0.5 and shows the
						    	  // controller, while a top of 96 gives 0.05 and hides it.
						    	  float screenheight = Resources.getSystem().getDisplayMetrics().heightPixels;
						    	  
						    	  float ypost = Math.abs(y / screenheight);
						    	  
						    	  if (mIsVisibleToUser) {
								    	  if (ypost > 0.1 && ypost < 0.8) {
							    			  videoView.setMediaController(mediaController);
							    			  mediaController.setVisibility(View.VISIBLE);
							    			  mediaController.show();
							    		  	} else {
							    		  		mediaController.hide();
							    		  		mediaController.setVisibility(View.INVISIBLE);
							    		  	}
						    	  } else {
						    		  mediaController.setVisibility(View.INVISIBLE);
					    		  }
						    	
						      }

						    });
						mGridView.getViewTreeObserver().addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) videoView.getTag());
						videoView.start();
						mediaController.setAnchorView(videoView);
						videoView.setMediaController(mediaController);
					}
						
					// Audio branch: the thumbnail stays visible and the focused cell's play/stop
					// row is shown.
					if (mediatype.equals(MEDIA_TYPE_AUDIO)) {
		
						videoView.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
						imageView.setImageBitmap(thumbnail);
						if (mBWOUser != null) {
							
							if (mBWOUser.getBWOUmediansfw() != null && mBWOUser.getBWOUmediansfw().equals("NSFW")) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.ic_nsfw_18);
								
								if (mInFocusView != null) {

									nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
									if (nsfwlinearLayout != null) {
										nsfwlinearLayout.setVisibility(View.VISIBLE);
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
					
					// Text branch: the focused cell's story panel shows the post's title text.
					if (mediatype.equals(MEDIA_TYPE_TEXT)) {
	
						videoView.setVisibility(View.INVISIBLE);
						if (mInFocusView != null) {

							storylinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_oustorylinearLayout);
							storytextView = (TextView) mInFocusView.findViewById(R.id.gallery_item_oustorytextView);
							if (storylinearLayout != null && storytextView != null) {
								storylinearLayout.setVisibility(View.VISIBLE);
								storytextView.setVisibility(View.VISIBLE);
								if (mBWOUser != null && mBWOUser.getBWOUpicturetitles() != null) {
						            storytextView.setText(mBWOUser.getBWOUpicturetitles());
						        }
							}
						}
					}
				 }
			}
		});
		// The thread is started before any adapter exists, so every queueThumbnail call finds it
		// running.
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
	}
	
	/**
	 * Each call starts a separate FetchItemsTask against ENDPOINT_1; the last one to finish sets
	 * the adapter.
	 */
	public void updateItems() {
		new FetchItemsTask(ENDPOINT_1).execute();
	}
	
	public static OUBWMediaGridTabFragment newInstance(UUID ouseruuid, String ouserid, String ouserdisplayname, String ouserpicturetitles) {
		Bundle args = new Bundle(); // kept by each instance, also when the system makes it anew
		args.putSerializable(OUBWTabActivity.EXTRA_BWOUID, ouseruuid);
		args.putString(OUBWTabActivity.EXTRA_BWOUStringID, ouserid);
		args.putString(OUBWTabActivity.EXTRA_BWOUSERNAME, ouserdisplayname);
		args.putString(OUBWTabActivity.EXTRA_BWOUpicturetitles, ouserpicturetitles);
		OUBWMediaGridTabFragment fragment = new OUBWMediaGridTabFragment();
		fragment.setArguments(args);
    	return fragment;
    }

	/**
	 * Only the grid is kept; the adapter is attached later by setupAdapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_gridmedia, container, false); 
		
		mGridView = (GridView) v.findViewById(R.id.gridView);
		
		// Registering the root lets this fragment's onCreateContextMenu build the menu opened by
		// the cells' long presses.
		registerForContextMenu(v);
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//Recycle the bitmap when the fragment is no longer in the foreground
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		    mBitmap = null;
		}
		
	}
	
	/**
	 * Pending requests are dropped before the thread quits, so no download is delivered to a
	 * destroyed fragment; the shared player is then stopped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Clear the Queue as soon as we leave the fragment
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
		mPlayer.stop();
	}
	
	/**
	 * The retained thread keeps running after the view goes; only requests tied to the old cells
	 * are discarded.
	 */
	@Override
    public void onDestroyView() {
		super.onDestroyView();
		//Clear the Queue as soon as we leave the fragment
		mThumbnailThread.clearQueue();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // isStarted must be set before handleVisible, which ignores calls made before the first
        // onStart.
        isStarted = true;
        handleVisible();
    }

    /**
     * onStop clears only the visibility flag; isStarted stays true, so a later visibility hint
     * takes effect at once.
     */
    @Override
    public void onStop() {
        super.onStop();
        onInVisible();
    }

    /**
     * Switching to this tab while started calls onVisible. Switching away while resumed calls
     * onInVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisible();
        if(isResumed() && !isVisibleToUser) {
            onInVisible();
        }
    }
    
    /**
     * The label title is set first and is then replaced by the user's name when that is non-empty;
     * the icon likewise falls back to the map icon.
     */
    @SuppressLint("NewApi") 
    public void onVisible() {
    	
    	mIsVisibleToUser = true;
    	
    	mActivity.setTitle(R.string.user_feed_explore_label);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mActivity.getActionBar().setIcon(R.drawable.ic_menu_mapmode);
		}
		if (BWOUSERNAME != null && !BWOUSERNAME.equals("")) {
			mActivity.setTitle(BWOUSERNAME);
		}
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && BWOUpicturedrawable != null && !BWOUpicturedrawable.equals("")) {
            mActivity.getActionBar().setIcon(BWOUpicturedrawable);
        }
    }  

    public void onInVisible() {
    	mIsVisibleToUser = false;
    }

	/**
	 * Runs onVisible only when both onStart has run and the visibility hint is true.
	 */
	private void handleVisible() {
		
        if (!isStarted) {
            return;
        }
        if (getUserVisibleHint()) {
            onVisible();
        }
    }
	
	/**
	 * Does nothing while the fragment is detached or before onCreateView; a null list clears the
	 * grid.
	 */
	void setupAdapter(BWOUserAdapter adapter) {
        //If we are attached to an Activity and fragments' view exists
        if (getActivity() != null && mGridView != null) {
        	
            if (mBWOUseritems != null) {
                mGridView.setAdapter(adapter);
            } else {
            	mGridView.setAdapter(null);
            }
        }
    }
	
	private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
		
		public BWOUserAdapter(ArrayList<BWOUser> bwousers) {
			super(getActivity(), 0, bwousers);
		}
		
		/**
		 * A recycled convertView keeps its child views, so the image is reset to the placeholder
		 * before the new thumbnail is queued. A new controller is created on every call. The
		 * audio, play/stop, story and NSFW fields are overwritten with this cell's views, and
		 * later code reading those fields acts on the most recently bound cell.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.gallery_item, null);
			}

			BWOUser item = getItem(position);
			getposition = position;
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_item_imageView);
			imageView.setTag(item); // the cell's post, for the thumbnail listener
			imageView.setImageResource(R.drawable.ic_no_content_spaceman);
			VideoView videoView = (VideoView) convertView.findViewById(R.id.gallery_item_videoView1);
			CustomVideoController mediaController = new CustomVideoController(mActivity, mActivity);
			mTableRowwithAudioControls = (TableRow) convertView.findViewById(R.id.gallery_item_audioController);
			mPlayButton = (Button) convertView.findViewById(R.id.gallery_item_playButton);
			mStopButton = (Button) convertView.findViewById(R.id.gallery_item_stopButton);
			
			// Play and stop drive the one shared AudioPlayer; updateButtons then reflects its
			// state on mPlayButton.
			mPlayButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPlayer.play(getActivity());
					updateButtons();
				}
			});
			
			mStopButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPlayer.stop();
					updateButtons();
				}
			});
			
			storylinearLayout = (LinearLayout) convertView.findViewById(R.id.gallery_item_oustorylinearLayout);
			storytextView = (TextView) convertView.findViewById(R.id.gallery_item_oustorytextView);
			nsfwlinearLayout = (LinearLayout) convertView.findViewById(R.id.gallery_item_nsfwlinearLayout);
			over18YesButton = (Button) convertView.findViewById(R.id.gallery_item_yesButton);
			over18NoButton = (Button) convertView.findViewById(R.id.gallery_item_noButton);

			// "Yes" hides the over-18 panel and "No" shows it again.
			over18YesButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nsfwlinearLayout.setVisibility(View.INVISIBLE);
				}
			});
			
			over18NoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					nsfwlinearLayout.setVisibility(View.VISIBLE);
				}
			});
			
			// Hands the cell's views, media type, video and picture URLs and sizes to the download
			// thread; the result comes back through the listener set in onCreate.
			mThumbnailThread.queueThumbnail(imageView, videoView, mediaController, imageView, item.getBWOUmediatype(), item.getBWOUvideos(), item.getBWOUpictures(), item.getBWOUpicturewidths(), item.getBWOUpictureheights());
	
			return convertView;
		}
	}
	
	/**
	 * Play is enabled only while nothing is playing; the stop button's state is never changed
	 * here.
	 */
	void updateButtons() {
		boolean canPlay = !mPlayer.isPlaying();
		mPlayButton.setEnabled(canPlay);
	}

	private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<BWOUser>> {
		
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
			ArrayList<BWOUser> items;
			String RunUrl;
			// Before the fragment has an activity no preferences can be read, so an empty list is
			// returned.
			if (OUBWMediaGridTabFragment.this.mActivity == null) {
	            return new ArrayList<BWOUser>();
	        } else {
	        	// A saved search query switches the request to METHOD_SEARCH with the query as
	        	// PARAMS_TEXT. Otherwise METHOD_GET_RECENT is used with the same other-user
	        	// parameters.
	        	String query = PreferenceManager.getDefaultSharedPreferences(OUBWMediaGridTabFragment.this.mActivity).getString(OUBWListFragment.PREF_SEARCH_QUERY, null);
	        	
	        	uJoinedDate = new Date();
	    		ServerDate = sdf.format(uJoinedDate);
	    		ServerTime = stf.format(uJoinedDate);
	        	
				if (query != null) {
					RunUrl = Uri.parse(mUrl).buildUpon()
							.appendQueryParameter("method", METHOD_SEARCH)
							.appendQueryParameter(PARAMS_TEXT, query)
							.appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
							.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
							.appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
							.appendQueryParameter(GETOTHERUSERPICTURETITLE, BWOUpicturetitles)
						    .build().toString();
				} else{
					RunUrl = Uri.parse(mUrl).buildUpon()
							.appendQueryParameter("method", METHOD_GET_RECENT)
							.appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
							.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
							.appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
							.appendQueryParameter(GETOTHERUSERPICTURETITLE, BWOUpicturetitles)
							.build().toString();
				}
				// A fresh fetcher per run, separate from mOUBWSearchFetchr, which serves downloads
				// and runUrl.
				items = new OUBWSearchFetchr().fetchItems(RunUrl);
	        }
		    return items;
		}
		
		/**
		 * Runs on the main thread. The field is replaced even with null, and an adapter is built
		 * only when the list is non-null and the activity is attached.
		 */
		@Override
		protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
			mBWOUseritems = bwouseritems;
			if (mBWOUseritems != null && getActivity() != null) { // none once the screen is left
				adapter = new BWOUserAdapter(mBWOUseritems);
                setupAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    MenuInflater inflater = mActivity.getMenuInflater();
	    inflater.inflate(R.menu.list_media_item_context, menu);
	}
	
	/**
	 * The menu info gives the grid position, and mBWOUser becomes that post before any item is
	 * handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    int position = info.position;
	    mBWOUser = adapter.getItem(position);
	    switch (item.getItemId()) {
	        case R.id.menu_item_download:
        		if (mBWOUser != null) {
	    			mediaType = mBWOUser.getBWOUmediatype();
	    			if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
	    				filePath = mBWOUser.getBWOUpictures();
	    			}
	    			if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
	    				filePath = mBWOUser.getBWOUvideos();
	    			} 
	    			if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
	    				filePath = mBWOUser.getBWOUvideos();
	    			}
	    			
	    			if (filePath != null) {
	    				// A path ending in "/" or with its last dot before its last slash gets
	    				// extension "mp4" and a time-based name. For "media/clip.mov" the last
	    				// slash is at 5 and the last dot at 10, so the name is "clip" and the
	    				// extension "mov".
	    				if (filePath.length() == filePath.lastIndexOf("/") + 1 || filePath.lastIndexOf(".") < filePath.lastIndexOf("/")) { // no name, or no extension
	    					file_extn = "mp4"; //suitable video format file extension
	    					fileName = String.valueOf(System.currentTimeMillis());
	    				} else {
	    					file_extn = filePath.substring(filePath.lastIndexOf(".") + 1);
	    					fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
	    				}
	    				if (file_extn != null && fileName != null && filePath != null) {
	    					parentdir = Environment.getExternalStorageDirectory().toString();
	    					// Adds the folder with or without a leading slash so exactly one
	    					// separator joins it to the storage path: "/storage/x" becomes
	    					// "/storage/x/" plus the folder name and a trailing slash.
	    					if (parentdir.length() == parentdir.lastIndexOf("/") + 1) {
	    						userfoldername = "Belrefen/";
	    					} else {
	    						userfoldername = "/Belrefen/";
	    					}
	    					try {
		    					Toast.makeText(this.getActivity(), TOAST_FILE_DOWNLOADED, Toast.LENGTH_LONG).show();
		    					// Failures of the download are caught here and produce no message.
		    					mOUBWSearchFetchr.downloadUrl(filePath, (parentdir + userfoldername), (fileName + "." + file_extn));
	    					} catch (FileNotFoundException e) {
	    					} catch (ClientProtocolException e) {
	    					} catch (IOException e) {
	    					} catch (Exception e) {
	    					}
	    				}
	    			}
	    		}
	    		return true;
	        // Shares a fixed subject and text through the system chooser; no post data is
	        // attached.
	        case R.id.menu_item_share:
		        Intent sp = new Intent(Intent.ACTION_SEND);
		        sp.setType("text/plain");
		        sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
		        sp.putExtra(Intent.EXTRA_TEXT, "Check out this post that I found on the app Belrefen! ");
		        sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
		        startActivity(sp);
	    		return true;
	        // Opens BWUFullScreenActivity only when a post is selected; filePath is set for photos
	        // and videos only.
	        case R.id.menu_item_fullscreen:
					if (mBWOUser != null) {
						mediaType = mBWOUser.getBWOUmediatype();
						if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
		    				filePath = mBWOUser.getBWOUpictures();
		    			}
		    			if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
		    				filePath = mBWOUser.getBWOUvideos();
		    			}
					
				        	mIntent = new Intent(mActivity, BWUFullScreenActivity.class);
					        startActivity(mIntent);
					}
	    		return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * Cancelled dialogs are ignored. Both checks compare mDialog because the request codes are
	 * equal.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode != Activity.RESULT_OK) {
            return;
        }
		if (requestCode == REQUEST_UNFOLLOW_OTHER_USER && mDialog == "UNFOLLOW") {
			Boolean ifSelected = (Boolean) data.getSerializableExtra(DialogUnFollowOtherUserFragment.EXTRA_UNFOLLOW_OTHER_USER);
			// The local flag and menu title change before the request is sent, and any failure of
			// runUrl is swallowed, so the two can disagree.
			if (ifSelected) {
				mBWOUser.setFollowing(false);
				mItem.setTitle(R.string.menu_item_follow_otheruser);
				try {
		    		RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
						.appendQueryParameter(GETOPTION, PARAMS_OPTION_14)
						.appendQueryParameter(GETUSERUN, BWUStringID)
						.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
						.appendQueryParameter(GETUSERDISPLAYNAME, BWUSERNAME)
						.appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
						.appendQueryParameter(GETUSERABOUT, BWUabout)
						.appendQueryParameter(GETOTHERUSERABOUT, BWOUabout)
						.appendQueryParameter(GETUSERJOINDATE, ServerDate)
					    .build().toString();
					
					mOUBWSearchFetchr.runUrl(RunUrl);
					
	    		} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
           }
        }
		// A confirmed block sends PARAMS_OPTION_6 with only the two user ids and ServerDate.
		if (requestCode == REQUEST_BLOCK_OTHER_USER && mDialog == "BLOCK") {
				Boolean ifSelected = (Boolean) data.getSerializableExtra(DialogBlockOtherUserFragment.EXTRA_BLOCK_OTHER_USER);
				if (ifSelected) {
					mBWOUser.setBlocked(true);
					mItem.setTitle(R.string.menu_item_blocked_otheruser);
					try {
			    		RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
							.appendQueryParameter(GETOPTION, PARAMS_OPTION_6)
							.appendQueryParameter(GETUSERUN, BWUStringID)
							.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
							.appendQueryParameter(GETUSERJOINDATE, ServerDate)
						    .build().toString();
						
						mOUBWSearchFetchr.runUrl(RunUrl);
						
		    		} catch (ClientProtocolException e) {
					} catch (IOException e) {
					} catch (Exception e) {
					}
               }
            } 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_bw_ouser, menu);
	}
	
	@SuppressLint("NewApi") 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
			case R.id.menu_item_search:
				mIntent = new Intent(getActivity(), OUBWListActivity.class);
		        startActivity(mIntent);
		        return true;
			// Turns on the three polling alarms before opening the messages screen.
			case R.id.menu_item_messages:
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
	        	mIntent = new Intent(getActivity(), BWUTabActivity.class);
		        startActivity(mIntent);
	        	return true;
			case R.id.menu_item_preferences:
	        	mIntent = new Intent(getActivity(), UPreferenceStartActivity.class);
		        startActivity(mIntent);
	        	return true;
			case R.id.menu_item_contactus:
	        	mIntent = new Intent(mActivity, BWUContactUsActivity.class);
		        startActivity(mIntent);
	        	return true;
			case R.id.menu_item_logout:
	        	mIntent = new Intent(getActivity(), ULoginCrimeActivity.class);
		        startActivity(mIntent);
	        	return true;
			// Following already: the unfollow dialog is shown and its answer handled in
			// onActivityResult. Not following: the follow is applied and sent at once.
			case R.id.menu_item_follow_otheruser:
				mItem = item;
				if (mBWOUser != null) {
					if (mBWOUser.getFollowing()) {
						mDialog = "UNFOLLOW";
						mItem = item;
						FragmentManager fm = getActivity().getSupportFragmentManager();
			            DialogUnFollowOtherUserFragment dialog = new DialogUnFollowOtherUserFragment();
			            dialog.setTargetFragment(OUBWMediaGridTabFragment.this, REQUEST_UNFOLLOW_OTHER_USER);
			            dialog.show(fm, DIALOG_UNFOLLOW_OTHER_USER);
					} else {
						mBWOUser.setFollowing(true);
						item.setTitle(R.string.menu_item_following_otheruser);
						try {
				    		RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
								.appendQueryParameter(GETOPTION, PARAMS_OPTION_6)
								.appendQueryParameter(GETUSERUN, BWUStringID)
								.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
								.appendQueryParameter(GETUSERDISPLAYNAME, BWUSERNAME)
								.appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
								.appendQueryParameter(GETUSERABOUT, BWUabout)
								.appendQueryParameter(GETOTHERUSERABOUT, BWOUabout)
								.appendQueryParameter(GETUSERJOINDATE, ServerDate)
							    .build().toString();
							
							mOUBWSearchFetchr.runUrl(RunUrl);
							
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} catch (Exception e) {
						}
					}
				}
	        	return true;
			// Blocked already: the unblock is applied and sent at once with PARAMS_OPTION_13. Not
			// blocked: the block dialog is shown first.
			case R.id.menu_item_block_otheruser:
				mItem = item;
				if (mBWOUser != null) {
					if (mBWOUser.getBlocked()) {
						mBWOUser.setBlocked(false);
						item.setTitle(R.string.menu_item_block_otheruser);
						try {
				    		RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
								.appendQueryParameter(GETOPTION, PARAMS_OPTION_13)
								.appendQueryParameter(GETUSERUN, BWUStringID)
								.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
								.appendQueryParameter(GETUSERJOINDATE, ServerDate)
							    .build().toString();
							
							mOUBWSearchFetchr.runUrl(RunUrl);
							
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} catch (Exception e) {
						}
					} else {
					mDialog = "BLOCK";
					mItem = item;
					FragmentManager fm = getActivity().getSupportFragmentManager();
		            DialogBlockOtherUserFragment dialog = new DialogBlockOtherUserFragment();
		            dialog.setTargetFragment(OUBWMediaGridTabFragment.this, REQUEST_BLOCK_OTHER_USER);
		            dialog.show(fm, DIALOG_BLOCK_OTHER_USER);
					}
				}
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Titles are changed only when following or blocked is true; otherwise the items keep the
	 * titles from the menu resource.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem toggleFollowMenuItem = menu.findItem(R.id.menu_item_follow_otheruser);
		
		if (mBWOUser != null && mBWOUser.getFollowing()) {
			if (mBWOUser.getFollowing()) {
				toggleFollowMenuItem.setTitle(R.string.menu_item_following_otheruser);
			} else {
				toggleFollowMenuItem.setTitle(R.string.menu_item_follow_otheruser);
			}
		}
		
		MenuItem toggleBlockMenuItem = menu.findItem(R.id.menu_item_block_otheruser);
		
		if (mBWOUser != null && mBWOUser.getBlocked()) {
			if (mBWOUser.getBlocked()) {
				toggleBlockMenuItem.setTitle(R.string.menu_item_blocked_otheruser);
			} else {
				toggleBlockMenuItem.setTitle(R.string.menu_item_block_otheruser);
			}
		}
		
		MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
		
		// A positive count replaces the messages title with the number and makes the item visible.
		if (countnewMessage > 0) {
			toggleMessageItem.setTitle(countnewMessage + " ");
			toggleMessageItem.setVisible(true);
		}
	}
}
