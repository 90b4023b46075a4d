/*
 * Shows one other user's media posts as a list and lets the signed-in user act on that user and on
 * each post. onAttach reads the profile user from the fragment arguments and the signed-in user's
 * id from shared preferences. onCreate loads both users from their labs, starts FetchItemsTask to
 * fetch the posts, and starts a ThumbnailDownloader thread whose listener shows each finished row
 * as photo, video, audio or text. When the fetch returns, BWOUserAdapter binds the posts and
 * queues each row's media on that thread. The options and context menus open other screens,
 * download or share a post, and send follow, unfollow, block and unblock requests to a second
 * endpoint; unfollow and block are first confirmed in a dialog whose answer returns through
 * onActivityResult. Many handlers pass the chosen post to another screen by storing its index
 * under the "mediabwouserindex" preference before starting that screen.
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

public class OUBWMediaListTabFragment extends VisibleListFragment {
	private static final String TAG = "OUBWMediaListTabFragment";
	private static final String TOAST_FILE_DOWNLOADED = "File Downloaded";
	/**
	 * Base URL for post fetches. updateItems hands it to FetchItemsTask, which appends the method,
	 * option and profile-user parameters before fetching.
	 */
	private static final String ENDPOINT_1 =  "https://server.example/belrefen/testflickr.php";
	/**
	 * Base URL for the follow, unfollow, block and unblock requests. The getOption parameter
	 * selects the action on the server side.
	 */
	private static final String ENDPOINT_2 =  "https://server.example/belrefen/MANAGEprofile.php";
	/**
	 * Sent as the "method" parameter. FetchItemsTask uses the search method when a search query is
	 * stored in preferences, and the recent method otherwise.
	 */
	private static final String METHOD_GET_RECENT = "flickr.photos.getRecent";
	private static final String METHOD_SEARCH = "flickr.photos.search";
	
	/**
	 * Parameter that carries the stored search query on the search request.
	 */
	private static final String PARAMS_TEXT = "text";
	private static final String PARAMS_OPTION_2 = "2";
	
	/**
	 * getOption values sent to the second endpoint: 14 for unfollow, 13 for unblock, and 6 for
	 * both follow and block. FetchItemsTask sends option 2.
	 */
	private static final String PARAMS_OPTION_14 = "14";
	private static final String PARAMS_OPTION_6 = "6";
	private static final String PARAMS_OPTION_13 = "13";
	/**
	 * Query parameter names. The plain names carry the signed-in user's data and the "Other" names
	 * carry the profile user's data.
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
	 * Key of the profile user in BWOUserLab, taken from the fragment arguments in onAttach.
	 */
	private UUID BWOUID;
	/**
	 * Profile user's id. It is sent as getOtherUSERUN in every request this class builds.
	 */
	private String BWOUStringID;
	private String BWOUSERNAME;
	private String userfoldername;
	private String parentdir;
	/**
	 * Last request URL built by a follow, unfollow, block or unblock action. FetchItemsTask builds
	 * its own local URL of the same name.
	 */
	private String RunUrl;
	private String newMessage;
	private String BWOUpicturetitles;
	private static String BWOUpictures = "";
	private String BWOUabout = "";
	
	/**
	 * Both request codes are 0. onActivityResult tells the two dialogs apart by mDialog, not by
	 * the code.
	 */
	private static final int REQUEST_UNFOLLOW_OTHER_USER = 0;
	private static final String DIALOG_UNFOLLOW_OTHER_USER = "unfollowOtherUser";
	private static final int REQUEST_BLOCK_OTHER_USER = 0;
	private static final String DIALOG_BLOCK_OTHER_USER = "blockOtherUser";
	
	/**
	 * Profile picture. It is used for the action bar icon and for the profile image in every row.
	 * onCreate starts it as a built-in icon.
	 */
	private Drawable BWOUpicturedrawable;
	
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private ArrayList<BWOUser> mBWOUseritems;
	private ArrayList<UMessage> mUMessage;
	/**
	 * The profile's user, looked up by BWOUID. The follow and block menu items toggle its flags,
	 * and its about text goes into requests.
	 */
	private BWOUser mBWOUser;
	/**
	 * The signed-in user, looked up by BWUID. A null result in onAttach sends the user to
	 * UStartCrimeActivity.
	 */
	private BWUser mBWUser;
	private UMessage messageitem;
	private String uMessage;
	
	/**
	 * Signed-in user's key, parsed from the "userName" preference in onAttach. It stays null when
	 * that preference is missing or empty.
	 */
	private UUID BWUID;
	private String BWUStringID;
	
	private ListView listView;
	/**
	 * Row that the most recent thumbnail callback worked on. The NSFW bar, audio controls and
	 * story views are looked up inside it.
	 */
	private View mInFocusView;
	private TableRow mTableRowwithAudioControls;
	private LinearLayout nsfwlinearLayout;
	private Button over18YesButton;
	private Button over18NoButton;
	LinearLayout storylinearLayout;
	TextView storytextView;
	
	/**
	 * Background thread that downloads row media. It is started in onCreate, its queue is cleared
	 * in onDestroyView, and it quits in onDestroy.
	 */
	ThumbnailDownloader<ImageView> mThumbnailThread;
	private Bitmap mBitmap;
	private int getposition;
	// The post of the row a listener or the context menu acts on.
	private BWOUser mRowBWOUser;
	
	//Media types
    private String MEDIA_TYPE_PHOTO = "photo";
    /**
     * Media type values compared with each post's media type, both in the thumbnail listener and
     * in the context menu.
     */
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO= "audio";
    private String MEDIA_TYPE_TEXT= "text";
    
    //For likes
    private int COUNT_LIKE_MIN = 0;
    /**
     * Inclusive bounds for the like count each row shows. randomCount draws the count from 0 to
     * 32000.
     */
    private int COUNT_LIKE_MAX = 32000;
    
    //Current user's data, sent to the server
    private String BWUSERNAME = "";
    /**
     * The signed-in user's name and about text start empty. onCreate replaces each one only when
     * BWUserLab has a non-null value, and both go into follow and unfollow requests.
     */
    private String BWUpictures = "";
    private String BWUabout = "";
    
    /**
     * handleVisible needs isStarted and the pager's visibility hint together before it calls
     * onVisible.
     */
    private boolean isStarted;
    /**
     * True only between onVisible and onInVisible. The video touch listener shows its controller
     * only while this is set.
     */
    private boolean mIsVisibleToUser;
    /**
     * uJoinedDate is the request timestamp. ServerDate formats it as year-month-day
     * hour:minute:second and is sent as getUSERJOINDATE. The follow action and each fetch refresh
     * it.
     */
    private Date uJoinedDate = new Date();  
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");  
    private String ServerTime = stf.format(uJoinedDate);
    private Uri mUri;
    /**
     * Scratch values for the download and fullscreen context actions. They are filled again on
     * each selection.
     */
    private String filePath = "";
    private String fileName = "";
    private String file_extn = "";
    private String mediaType = "";
    private int mediaSize = 0;
    /**
     * Menu item of the last follow or block selection. onActivityResult retitles it once the
     * confirmation dialog returns.
     */
    private MenuItem mItem;
    private Button mStopButton;
    private Button mPlayButton;
    /**
     * One audio player shared by all rows. It is stopped in onDestroy.
     */
    private AudioPlayer mPlayer = new AudioPlayer();

	private Intent mIntent;
	/**
	 * Set in onAttach. It is used in place of getActivity nearly everywhere, including the
	 * background fetch.
	 */
	private Activity mActivity;
	/**
	 * Unread message count. When it is above zero, onPrepareOptionsMenu shows it as the messages
	 * item's title.
	 */
	private int countnewMessage = 0;
	/**
	 * A single like flag shared by every row's like button.
	 */
	private boolean ouphotoLike = false;
    
    /**
     * Runs before onCreate, so the argument fields and BWUID are set by the time onCreate reads
     * them. Three cases start UStartCrimeActivity: no stored id, an empty id, or an id that
     * BWUserLab does not know. UUID.fromString throws if the stored id is not in UUID form.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		BWOUID = (UUID) getArguments().getSerializable(OUBWTabActivity.EXTRA_BWOUID); // this instance's user
		BWOUStringID = getArguments().getString(OUBWTabActivity.EXTRA_BWOUStringID);
		BWOUSERNAME = getArguments().getString(OUBWTabActivity.EXTRA_BWOUSERNAME);
		BWOUpicturetitles = getArguments().getString(OUBWTabActivity.EXTRA_BWOUpicturetitles);
		// Both values come from default preferences. The unread count defaults to 0 when it was
		// never stored.
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
							.getInt("countnewMessage", 0);
		newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("newMessage", null);
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity)
			.getString("userName", null);
		if (BWUStringID != null) {
			if (!BWUStringID.equals("")) {
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				if (mBWUser == null) {
					mIntent = new Intent(mActivity, UStartCrimeActivity.class); 
					startActivity(mIntent);
				}
			} else {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			}
		} else {
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
		}
	}
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps this object and its downloader thread across configuration
        // changes, so onCreate runs once per instance. onAttach still runs again for each new
        // activity.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
		// The profile user's about text replaces the empty default only when the user exists and
		// the text is non-null.
		BWOUserLab.get(mActivity);
        mBWOUser = BWOUserLab.get(mActivity).getBWOUser(BWOUID);
        if (mBWOUser != null) {
        	if (mBWOUser.getBWOUAbout() != null) {
            	BWOUabout = mBWOUser.getBWOUAbout();
        	}
        }
        
        // Fallback icon. It is replaced below by a drawable of the profile user's bitmap when one
        // is stored.
        BWOUpicturedrawable = mActivity.getResources().getDrawable(R.drawable.ic_menu_mapmode);
        if (mBWOUser != null) {
        	if (mBWOUser.getBWOUprofilepicturesbitmaps() != null) {
        		BWOUpicturedrawable = new
        				BitmapDrawable(mActivity.getResources(), mBWOUser.getBWOUprofilepicturesbitmaps());
    		}
        }
        if (mIsVisibleToUser) {
	        mActivity.setTitle(R.string.user_feed_explore_label);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	mActivity.getActionBar().setIcon(R.drawable.ic_menu_mapmode);
	        }
	        if (BWOUSERNAME != null && !BWOUSERNAME.equals("")) {
	        	mActivity.setTitle(BWOUSERNAME);	
	        }
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	if (BWOUpicturedrawable != null && !BWOUpicturedrawable.equals("")) {
	    			mActivity.getActionBar().setIcon(BWOUpicturedrawable);
	    		}
	        }
		}
        
        // Fetcher used for downloads and for the follow and block requests. FetchItemsTask creates
        // a separate one for its background work.
        mOUBWSearchFetchr = new OUBWSearchFetchr();
		BWOUserLab.get(mActivity);
        // The lab's list is held until onPostExecute replaces it with the fetched posts. No
        // adapter is set from it here.
        mBWOUseritems = BWOUserLab.get(mActivity).getBWOUsers();		
        BWUserLab.get(mActivity);
        // Reloads the signed-in user with BWUID from onAttach. Its name and about text are copied
        // for the follow and unfollow requests.
        mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
        if (mBWUser != null) {
        	if (mBWUser.getBWUserName() != null) {
	        	BWUSERNAME = mBWUser.getBWUserName();
        	}
        	if (mBWUser.getBWUserAbout() != null) {
	        	BWUabout = mBWUser.getBWUserAbout();
        	}
        }
        // Starts the asynchronous fetch. The list adapter is set later, in onPostExecute, once the
        // posts arrive.
        updateItems();

        
//Create the background thread that processes images and loads them into the view. 
        Handler responseHandler = new Handler();
        mThumbnailThread = new ThumbnailDownloader<ImageView>(responseHandler);
        mThumbnailThread.setListener(
        		new ThumbnailDownloader.Listener<ImageView>() {
          // Called once a queued download finishes, with the views the row was queued with. The
          // media type decides which of those views are shown.
          public void onThumbnailDownloaded(ImageView imageView, 
        		  						Bitmap thumbnail, 
        		  						VideoView videoView, 
        		  						CustomVideoController mediaController, 
        		  						String mediatype, 
        		  						String videourl) {
    		  
        	  // The post of the row that owns imageView. mRowBWOUser stays the profile's user.
        	  mRowBWOUser = (BWOUser) rowOf(imageView).getTag();
        	  // The downloaded bitmap is stored on the row's post object, which is kept in the
        	  // lab's list.
        	  if (mRowBWOUser != null) {
        		  mRowBWOUser.setBWOUpicturesbitmaps(thumbnail);
        	  }
    		  // The row is where the NSFW bar, audio controls and story views are looked up.
    		  mInFocusView = rowOf(imageView);
    		  // Looked up before the visibility check, so that the photo and video branches can
    		  // hide it.
    		  mTableRowwithAudioControls = (TableRow) mInFocusView.findViewById(R.id.gallery_item_audioController);
              // Each completed download overwrites the stored index. Until a row's button stores
              // its own index, the key points to the most recently loaded row.
              PreferenceManager.getDefaultSharedPreferences(mActivity)
    		.edit()
    		.putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mRowBWOUser))
    		.commit();
    		
    		// isVisible is false once the fragment is hidden or its view is gone, so late
    		// downloads leave the views untouched. The bitmap and the stored index are already set
    		// by this point.
    		if (isVisible()) {
    			  //the mediatype can be photo, video, audio or text
    			  if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
    				  // Photo: the video view and audio controls of a recycled row are hidden
    				  // first, so only the picture shows.
    				  videoView.setVisibility(View.INVISIBLE);
    				  mTableRowwithAudioControls.setVisibility(View.INVISIBLE);
    				  imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
    				  imageView.setImageBitmap(thumbnail);
    	        	  if (mRowBWOUser != null) {
    	        		  if (mRowBWOUser.getBWOUmediansfw() != null) {
    	        			  // An NSFW post shows the over-18 placeholder instead of its picture
    	        			  // and reveals the row's yes/no bar.
    	        			  if (mRowBWOUser.getBWOUmediansfw().equals("NSFW")) {
    	        				  imageView.setImageResource(R.drawable.ic_nsfw_18);
	    	        				if (mInFocusView != null) {
			    	        			nsfwlinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_nsfwlinearLayout);
			    	        			if (nsfwlinearLayout != null) {
			    	        				nsfwlinearLayout.setVisibility(View.VISIBLE);
			    	        			}
		        					}
    	        			  }
    	        		  }
    	        	  }
    				  //long pressing the list image opens the context menu.
    				  imageView.setOnLongClickListener(new View.OnLongClickListener() {
    		          @Override
    		          public boolean onLongClick(View v) {
    		            mActivity.openContextMenu(v);
    		            return true;
    		          }
    		        });
    			  }
    			  if (mediatype.equals(MEDIA_TYPE_VIDEO)){
    				  // Video: the image view is hidden unless the post is NSFW. In that case the
    				  // placeholder is shown over the row and the yes/no bar appears.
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
			    	        				nsfwlinearLayout.setVisibility(View.VISIBLE);
			    	        			}
		        					}
    	        			  }
    	        		  }
    	        	  }
    	        	  // The video starts playing as soon as it is set up. The controller stays
    	        	  // hidden until a touch finds the view in the middle band of the screen.
    	        	  Uri uri=Uri.parse(videourl);
    	        	  videoView.setVideoURI(uri);
    				  mediaController.setVisibility(View.INVISIBLE);
    				  mediaController.setAnchorView(videoView);
    				  videoView.setMediaController(mediaController);
    				  videoView.requestFocus();
    				  //long pressing the list videoView opens the context menu.
    				  videoView.setOnLongClickListener(new View.OnLongClickListener() {
    		          @Override
    		          public boolean onLongClick(View v) {
    		            mActivity.openContextMenu(v);
    		            return true;
    		          }
    		        });
    				  videoView.setOnTouchListener(new View.OnTouchListener() {
    				        @Override
    				        public boolean onTouch(View v, MotionEvent event) {
    				            switch(event.getAction()){
    				            case MotionEvent.ACTION_DOWN:
    				            case MotionEvent.ACTION_UP:
    				            case MotionEvent.ACTION_MOVE:{
    				            	// ypost is the view's top edge as a fraction of the screen
    				            	// height. On a 1920-pixel screen, a top at 960 gives 0.5,
    				            	// which lies inside 0.10 to 0.8, so the controller shows. A
    				            	// top at 100 gives about 0.05, so the controller hides.
    				            	Rect myViewRect = new Rect();
        		      		        videoView.getGlobalVisibleRect(myViewRect);
        		      		        float y = myViewRect.top;
        		      		        
        		      			    float screenheight = Resources.getSystem().getDisplayMetrics().heightPixels;
    									float ypost = Math.abs(y/screenheight);
    				            	// On a tab that is not visible, the controller is only kept
    				            	// hidden.
    				            	if (mIsVisibleToUser) {
	    				            	if (ypost > 0.10 && ypost < 0.8) {
	    				            		videoView.setMediaController(mediaController);
	    				            		mediaController.setVisibility(View.VISIBLE);
	    					    	        mediaController.show();
	    				            	}
		    				    	    else
		    				    	    {
		    				    	    	mediaController.hide();
		    				    	    	mediaController.setVisibility(View.INVISIBLE);
		    				    	    }
    				            	} else {
    				            		mediaController.setVisibility(View.INVISIBLE);
    				            	}
    				            	break;
    				            }
    				            // A cancelled gesture hides the controller if it is showing.
    				            case MotionEvent.ACTION_CANCEL:{
    				            	if (mediaController.isShowing()) {
	    				            	mediaController.hide();
    				            	}
    				            	break;
    				            }
    				        }
    				        // The listener reports each touch as consumed.
    				        return true;
    				        }
    				    });
    				  videoView.start();
    			  }
    			  // Audio: the thumbnail shows along with the row's play and stop controls. NSFW
    			  // posts are handled the same way as photos.
    			  if (mediatype.equals(MEDIA_TYPE_AUDIO)) {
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
    			  // Text: the post's picture titles become the story text. The image view is left
    			  // as the row already had it.
    			  if (mediatype.equals(MEDIA_TYPE_TEXT)) {
    				  videoView.setVisibility(View.INVISIBLE);
    				  if (mInFocusView != null) {
    					  storylinearLayout = (LinearLayout) mInFocusView.findViewById(R.id.gallery_item_oustorylinearLayout);
    					  storytextView = (TextView) mInFocusView.findViewById(R.id.gallery_item_oustorytextView);
    					  if (storylinearLayout != null && storytextView != null) {
    						  storylinearLayout.setVisibility(View.VISIBLE);
    						  storytextView.setVisibility(View.VISIBLE);
    						  if (mRowBWOUser != null) {
    							  if (mRowBWOUser.getBWOUpicturetitles() != null) {
    								  storytextView.setText(mRowBWOUser.getBWOUpicturetitles());
    							  }
    						  }
    					  }
    				  }
    			  }
    		  }
          }
        });
        // The thread must be running before getView queues downloads. getView runs only after
        // onPostExecute sets the adapter, which happens later than this.
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
//End of creating the background thread
      }
    
    
    /**
     * Each call starts a new fetch against the first endpoint. The results replace the list
     * adapter when they arrive.
     */
    public void updateItems() {
        new FetchItemsTask(ENDPOINT_1).execute();
    }

	/**
	 * The arguments go into the fragment's arguments, so each instance, and each of its fetch
	 * URLs, uses the user it was made for.
	 */
	public static OUBWMediaListTabFragment newInstance(
			UUID ouseruuid, 
			String ouserid, 
			String ouserdisplayname, 
			String ouserpicturetitles) 
	{
		Bundle args = new Bundle(); // kept by each instance, also when the system makes it anew
		args.putSerializable(OUBWTabActivity.EXTRA_BWOUID, ouseruuid);
		args.putString(OUBWTabActivity.EXTRA_BWOUStringID, ouserid);
		args.putString(OUBWTabActivity.EXTRA_BWOUSERNAME, ouserdisplayname);
		args.putString(OUBWTabActivity.EXTRA_BWOUpicturetitles, ouserpicturetitles);
		OUBWMediaListTabFragment fragment = new OUBWMediaListTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

//Begin--Basic Fragment Methods

@Override
    public void onPause() {
        // The bitmap is recycled and dropped on every pause, so any later use must set it again.
        super.onPause();
        if (mBitmap != null && !mBitmap.isRecycled()) {
          mBitmap.recycle();
          mBitmap =null;
        }
    }

    @Override
    public void onDestroy() {
        // Queued downloads are dropped before the thread quits, and the shared audio player is
        // stopped.
        super.onDestroy();
        mThumbnailThread.clearQueue();
        mThumbnailThread.quit();
        mPlayer.stop();
    }
    
    @Override
    public void onDestroyView() {
        // The rows' views go away with the list, so their pending downloads are dropped. The
        // thread itself keeps running for the next view of this retained instance.
        super.onDestroyView();
        mThumbnailThread.clearQueue();
    }
    
    /**
	 * Handles visibility once the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Set before handleVisible, so a tab that is already marked visible gets its title and
		// icon here.
		isStarted = true;
		handleVisible();
	}

	/**
	 * Marks the fragment as no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		onInVisible();
	}

	/**
	 * If we are already started (i.e. being managed by the system) it's time to
	 * handle our own stuff for visibility.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onStart, handleVisible does nothing because isStarted is still false; onStart
		// calls it again later.
		handleVisible();
		// Only a resumed fragment is marked invisible here. onStop covers the stopped case.
		if (isResumed() && !isVisibleToUser) {
			onInVisible();
		}
	}
	
	
	/**
	 * Sets the title and icon of the action bar when shown to the user
	 */
	@SuppressLint("NewApi")
	public void onVisible() {
		// The title falls back to the explore label when the profile has no display name. The icon
		// likewise falls back to the built-in one when there is no profile picture.
		mIsVisibleToUser = true;
		mActivity.setTitle(R.string.user_feed_explore_label);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mActivity.getActionBar().setIcon(R.drawable.ic_menu_mapmode);
        }
        if (BWOUSERNAME != null && !BWOUSERNAME.equals("")) {
        	mActivity.setTitle(BWOUSERNAME);	
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	if (BWOUpicturedrawable != null && !BWOUpicturedrawable.equals("")) {
    			mActivity.getActionBar().setIcon(BWOUpicturedrawable);
    		}
        }
	}

	public void onInVisible() {
		mIsVisibleToUser = false;
	}
	
	private void handleVisible() {
		// Whichever comes last, onStart or a true visibility hint, is what triggers onVisible.
		if (isStarted && getUserVisibleHint()) {
			onVisible();
		}
	}

//End--Basic Fragment Methods	
	
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup parent, 
			Bundle savedInstanceState) {

		// The superclass builds the view. The list inside it carries the id android.R.id.list.
		View containerview = super.onCreateView(inflater, parent, savedInstanceState);
		listView = (ListView)containerview.findViewById(android.R.id.list);

		// Registering the list makes a long press on a row open the context menu. The menu info
		// then carries that row's position for onContextItemSelected.
		registerForContextMenu(listView);
		
		return containerview;
	}
	
	   void updateButtons() {
		      // Disables the button that mPlayButton currently points to while the player is
		      // playing, and enables it otherwise.
		      boolean playing = mPlayer.isPlaying();
		      mPlayButton.setEnabled(!playing);
		    }
	   
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{

		// Every row gets the same menu. The row it acts on is resolved in onContextItemSelected
		// from the menu info.
		mActivity.getMenuInflater().inflate(R.menu.list_media_item_context, menu);
	}
	  
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The cast holds because the menu opens from the registered ListView, whose menu info is
	    // an AdapterContextMenuInfo.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // position is the row that was long-pressed. Its post comes from the adapter; mBWOUser
	    // stays the profile's user.
	    int position = info.position;
		BWOUserAdapter adapter = (BWOUserAdapter)getListAdapter();
  	  	mRowBWOUser = adapter.getItem(position);
	    switch (item.getItemId()) {
	        // Download: the file URL is the post's picture for a photo and the post's video URL
	        // for video or audio.
	        case R.id.menu_item_download:
	        	if (mRowBWOUser != null) {
	        		mediaType = mRowBWOUser.getBWOUmediatype();
	               if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
	            	   filePath = mRowBWOUser.getBWOUpictures();
	               }
	               if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
	            	   filePath = mRowBWOUser.getBWOUvideos();
	               }
	               if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
	            	   filePath = mRowBWOUser.getBWOUvideos();
	               }
				       
	               if (filePath != null) {
	                 //a path ending with "/" has no file name, so one is made up
	                 if (filePath.length() == (filePath.lastIndexOf("/") + 1) || filePath.lastIndexOf(".") < filePath.lastIndexOf("/")) { // no name, or no extension
	                   // A path such as "v.d/clip" has its last dot before its last slash, so it
	                   // counts as having no extension. It is saved as mp4 under the current time
	                   // in milliseconds.
	                   file_extn = "mp4";
	                   fileName	= String.valueOf(System.currentTimeMillis( ));
	                 } else {
	                   // For "a/clip.webm", the name is the text between the last slash and the
	                   // last dot, "clip", and the extension is "webm".
	                   file_extn = filePath.substring(filePath.lastIndexOf(".")+1);
	                   fileName	= filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf("."));
	                 }
	                       
			           if ((file_extn != null) && (fileName != null) && (filePath != null)) {
			               parentdir = Environment.getExternalStorageDirectory().toString();
						   // Joins the storage directory and "Belrefen/" with exactly one slash.
						   // "/storage/emulated/0" becomes "/storage/emulated/0/Belrefen/", and a
						   // directory already ending in "/" gets no second one.
						   if (parentdir.length() == (parentdir.lastIndexOf("/") + 1)) {   
					          userfoldername = "Belrefen/";
						   }
						   else {
					          userfoldername = "/Belrefen/";	
						   }
			            // The toast is shown first. downloadUrl then saves the file as
			            // name.extension in the app's folder under external storage.
			            try {
			               Toast.makeText(getActivity(), TOAST_FILE_DOWNLOADED, Toast.LENGTH_LONG).show();
			               mOUBWSearchFetchr.downloadUrl(filePath, parentdir + userfoldername, fileName +
			               "." + file_extn);
			            } catch (FileNotFoundException e) {
			            } catch (ClientProtocolException e) {
			            } catch (IOException e) {
			            } catch (Exception e) {
			            }
			           }
	               }
	        	}
	            return true;
	        // Fullscreen: the fullscreen screen finds the post through the stored index, not
	        // through an intent extra.
	        case R.id.menu_item_fullscreen:
	        	if (mRowBWOUser != null) {
	        		mediaType = mRowBWOUser.getBWOUmediatype();
	               if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
	            	   filePath = mRowBWOUser.getBWOUpictures();
	               }
	               if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
	            	   filePath = mRowBWOUser.getBWOUvideos();
	               }
	               PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
	               .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mRowBWOUser)).commit();
	               mIntent = new Intent(mActivity, BWUFullScreenActivity.class);
	       	 	   startActivity(mIntent);
	        	}
	            return true;
	        // Shares fixed text only. The chooser title comes from resources, the same as the
	        // row's share icon.
	        case R.id.menu_item_share:
	        	 Intent sp = new Intent(Intent.ACTION_SEND);
	        	 sp.setType("text/plain");
	        	 sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
	        	 sp.putExtra(Intent.EXTRA_TEXT, "Check out this post that I found on the app Belrefen! ");
	        	 sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
	        	 startActivity(sp);
	        	 return true;
	        default:
	    		return super.onContextItemSelected(item);
	    }
	}
	
	/**
	 * nextInt(max - min + 1) returns a value from 0 to max - min, and adding min shifts it into
	 * range. Both bounds can therefore be returned: 0 and 32000 give a value from 0 to 32000. If
	 * max is below min, the bound is not positive and nextInt throws.
	 */
	public static int randomCount(int getmin, int getmax) {
		final Random r = new Random();
		return r.nextInt((getmax - getmin) + 1) + getmin;
	}
	
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or dismissed dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Both request constants are 0, so either dialog's result reaches this branch. mDialog,
        // set when the dialog was shown, selects the action.
        if (requestCode == REQUEST_UNFOLLOW_OTHER_USER) {
        	if (mDialog == "UNFOLLOW") {
                // The dialog's answer is a Boolean extra; true confirms the action.
                Boolean ifSelected = (Boolean)data
                        .getSerializableExtra(
                        		DialogUnFollowOtherUserFragment.EXTRA_UNFOLLOW_OTHER_USER);
                if (ifSelected) {
                	   mDialog = "UNFOLLOW";
                	   // The local flag and the menu title change first. The server is then sent
                	   // option 14 with both users' ids, names and about texts, plus ServerDate as
                	   // last refreshed.
                	   mBWOUser.setFollowing(false);
                	   mItem.setTitle(R.string.menu_item_follow_otheruser);
	                   //Inform OUBW Server that User un-followed Other User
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
                       } catch (ClientProtocolException cke) {
                       } catch (IOException ioe) {
                       }
                      	catch (Exception e) {
               		}
                }
        	}
            // Because the codes are equal, the block dialog's result also arrives inside the
            // branch above. mDialog "BLOCK" selects this path.
            if (requestCode == REQUEST_BLOCK_OTHER_USER) {
            	if (mDialog == "BLOCK") {
                    Boolean ifSelected = (Boolean)data
                            .getSerializableExtra(
                            		DialogBlockOtherUserFragment.EXTRA_BLOCK_OTHER_USER);
                    if (ifSelected) {
                    	   // The block request sends only the two ids and the date, with option 6.
                    	   mBWOUser.setBlocked(true);
                    	   mItem.setTitle(R.string.menu_item_blocked_otheruser);
	                       //Inform OUBW Server that User blocked Other User
                           try {
                       	      RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
                       			  .appendQueryParameter(GETOPTION, PARAMS_OPTION_6)
                       			  .appendQueryParameter(GETUSERUN, BWUStringID)
                       			  .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
                       			  .appendQueryParameter(GETUSERJOINDATE, ServerDate)
                       			  .build().toString();
                            mOUBWSearchFetchr.runUrl(RunUrl);
                           } catch (ClientProtocolException cke) {
                           } catch (IOException ioe) {
                           }
                          	catch (Exception e) {
                   		}
                    }
            	}
            }
        }
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_ouser, menu);
	} 
	
	
	    /**
	     * Which confirmation dialog is pending, "UNFOLLOW" or "BLOCK". It is set just before the
	     * dialog is shown and read in onActivityResult.
	     */
	    private String mDialog = "";
	    
		@SuppressLint("NewApi")
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		   switch (item.getItemId()) {
		   case R.id.menu_item_search:
		     mIntent = new Intent(getActivity(), OUBWListActivity.class);
             startActivity(mIntent);
		       return true;
		   case R.id.menu_item_messages:	
				// Messages: the three polling alarms are switched on before the messages screen
				// opens. On Honeycomb and above, the menu is then invalidated so
				// onPrepareOptionsMenu runs again.
				PollService.setServiceAlarm(mActivity, true);
				PollInternetService.setServiceAlarm(mActivity, true);
				PollFeedService.setServiceAlarm(mActivity, true);
				mIntent = new Intent(mActivity, UMessageCrimeActivity.class);
				startActivity(mIntent);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mActivity.invalidateOptionsMenu();
				}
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
			 	 // Logout only opens the login screen. Stored preferences are left as they are.
			 	 mIntent = new Intent(getActivity(), ULoginCrimeActivity.class);
	       	 	 startActivity(mIntent);
			     return true;
		   case R.id.menu_item_follow_otheruser:
			   	 	// Kept so onActivityResult can retitle this item after the dialog returns.
			   	 	mItem = item;
			   	 	if (mBWOUser != null) {
		                // Unfollowing asks for confirmation first. Following takes effect at once.
		                if (mBWOUser.getFollowing()) {
		               	   mDialog = "UNFOLLOW";
		               	   mItem = item;
	  	                    FragmentManager fm = getActivity()
  	                            .getSupportFragmentManager();
  	                       DialogUnFollowOtherUserFragment dialog = new DialogUnFollowOtherUserFragment();
  	            	       dialog.setTargetFragment(OUBWMediaListTabFragment.this, REQUEST_UNFOLLOW_OTHER_USER);
  	            	       dialog.show(fm, DIALOG_UNFOLLOW_OTHER_USER);
		                } else {
		                	   // Following: the flag and title change locally and the timestamps
		                	   // are refreshed. The server is then sent option 6 with both users'
		                	   // ids, names and about texts.
		                	   mBWOUser.setFollowing(true);
		                	   item.setTitle(R.string.menu_item_following_otheruser);
	                    	   //Inform OUBW Server that User now following other user
	                           try {
	                    		   uJoinedDate = new Date();  
	                     		   sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	                     		   ServerDate = sdf.format(uJoinedDate);
	                        	   stf = new SimpleDateFormat("HH:mm:ss");  
	                     		   ServerTime = stf.format(uJoinedDate);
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
	                             } catch (ClientProtocolException cke) {
	                             } catch (IOException ioe) {
	                             }
	                            	catch (Exception e) {
	                     		}
		                }
			   	 	 }
		           return true;
		   case R.id.menu_item_block_otheruser:
			   	 	mItem = item;
			   	 	if (mBWOUser != null) {
		                // Unblocking takes effect at once with option 13. Blocking asks for
		                // confirmation first through the dialog.
		                if (mBWOUser.getBlocked()) {
		                	   mBWOUser.setBlocked(false);
		                	   mItem.setTitle(R.string.menu_item_block_otheruser);
	                           try {
	                          	  RunUrl = Uri.parse(ENDPOINT_2).buildUpon()
	                          		  .appendQueryParameter(GETOPTION, PARAMS_OPTION_13)
	                          		  .appendQueryParameter(GETUSERUN, BWUStringID)
	                          		  .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
	                          		  .appendQueryParameter(GETUSERJOINDATE, ServerDate)
	                               .build().toString();
	                               mOUBWSearchFetchr.runUrl(RunUrl);
	                          } catch (ClientProtocolException cke) {
	                          } catch (IOException ioe) {
	                          }
	                         	catch (Exception e) {
	                  		}
		                } else {
				               	   mDialog = "BLOCK";
				               	   mItem = item;
			  	                    FragmentManager fm = getActivity()
	  	                              .getSupportFragmentManager();
	  	                            DialogBlockOtherUserFragment dialog = new DialogBlockOtherUserFragment();
	  	            	           dialog.setTargetFragment(OUBWMediaListTabFragment.this, REQUEST_BLOCK_OTHER_USER);
	  	            	           dialog.show(fm, DIALOG_BLOCK_OTHER_USER);
		                }
			   	 	 }
			     return true;

		   default:
			   return super.onOptionsItemSelected(item);
		   }

		}
	
	  @Override
	    public void onPrepareOptionsMenu(Menu menu) {
	     super.onPrepareOptionsMenu(menu);
	     
		    // The follow and block titles switch to the "following" and "blocked" wording only
		    // when the matching flag is set. Otherwise the menu resource's titles stay.
		    MenuItem toggleFollowMenuItem = menu
		    		.findItem(R.id.menu_item_follow_otheruser);
		    if (mBWOUser != null) {
			    if (mBWOUser.getFollowing()) {
			    	if (mBWOUser.getFollowing()) {
			    		toggleFollowMenuItem.setTitle(R.string.menu_item_following_otheruser);
			    	} else {
			    		toggleFollowMenuItem.setTitle(R.string.menu_item_follow_otheruser);
			    	}
			    }
		    }
		    MenuItem toggleBlockMenuItem = menu
		    		.findItem(R.id.menu_item_block_otheruser);
		    if (mBWOUser != null) {
			    if (mBWOUser.getBlocked()) {
			    	if (mBWOUser.getBlocked()) {
			    		toggleBlockMenuItem.setTitle(R.string.menu_item_blocked_otheruser);
			    	} else {
			    		toggleBlockMenuItem.setTitle(R.string.menu_item_block_otheruser);
			    	}
			    }
		    }
		    MenuItem toggleMessageItem = menu
		    		.findItem(R.id.menu_item_messages);	
		    // A positive unread count becomes the messages item's title and makes the item
		    // visible.
		    if (countnewMessage > 0) {
		    	toggleMessageItem.setTitle(countnewMessage + " ");
		    	toggleMessageItem.setVisible(true);
		    }
	  }
	
	
	@SuppressLint("NewApi")
	private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
		public BWOUserAdapter(ArrayList<BWOUser> bwousers) {
			// The resource id 0 is unused because getView inflates its own row layout.
			super(getActivity(), 0, bwousers);
		}
		
		/**
		 * Binds one post to a row. It fills the texts, sets up each button for this post, and
		 * queues the media download whose callback finishes the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//If we don't have an existing view, inflate one 
			if (convertView == null) {
				// Inflating with a null parent drops the root layout parameters of the row layout.
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.list_item_ou, null);
			}
			// Final, so this row's listeners act on this post. A reused row gets new listeners for
			// its new post on the next bind.
			final BWOUser item = getItem(position);	
			//Configure the view for this BWOUser
			
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	   			// Every bind sets the action bar subtitle, so it shows the name from the row bound
	   			// last.
	   			getActivity().getActionBar().setSubtitle(item.getBWOUserName());
			}
			
		      
			getposition = position;
			// The row's post, which the thumbnail listener finds through rowOf.
			convertView.setTag(item);
			
			TextView ounameTextView = (TextView)convertView.findViewById(R.id.gallery_list_item_ounameTextView);
			ounameTextView.setText(item.getBWOUserName());
			// An empty name is replaced by the hint string.
			if (item != null) {
				if (item.getBWOUserName() != null) {
					if (item.getBWOUserName().equals("")) {
						ounameTextView.setText(R.string.user_search_empty_hint);
					}
				}
			}
			// Tapping the name opens this post's user in its own tab activity. The UUID is passed
			// as a string.
			ounameTextView.setOnClickListener(
					new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent suid = new Intent(mActivity, OUBWTabActivity.class);
									suid.putExtra(OUBWTabActivity.EXTRA_BWOUID, String.valueOf(item.getBWOUID())); 
									suid.putExtra(OUBWTabActivity.EXTRA_BWOUStringID, item.getBWOUStringID()); 
									suid.putExtra(OUBWTabActivity.EXTRA_BWOUSERNAME, item.getBWOUserName());
									suid.putExtra(OUBWTabActivity.EXTRA_BWOUpictures, item.getBWOUpictures());
								    startActivity(suid);
								}
								}
					);
			
			TextView oupicturecommentsTextView = 
					(TextView)convertView.findViewById(R.id.gallery_list_item_oubwcommentTextView);
			oupicturecommentsTextView.setText(item.getBWOUpicturetitles());
		
			TextView oupicturetagsTextView = 
					(TextView)convertView.findViewById(R.id.gallery_list_item_tagsTextView);
			oupicturetagsTextView.setText(item.getBWOUpicturetags());
		
			// Placeholder shown until the downloader delivers the row's media.
			ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_item_imageView);
			imageView.setImageResource(R.drawable.ic_no_content_spaceman);
			
			VideoView videoView =  (VideoView)convertView.findViewById(R.id.gallery_item_videoView1);
			// A new controller is made for each bind. The downloader receives it together with the
			// row's video view.
			final CustomVideoController mediaController = new CustomVideoController(mActivity, mActivity);

			
			// The row reports every touch as consumed and acts only on a cancel, hiding this row's
			// controller.
			convertView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch(event.getAction()){
		            case MotionEvent.ACTION_CANCEL:{
		            	if (mediaController.isShowing()) {
    				            	mediaController.hide();
		            	}
		            	break;
		            }
		        }
		        return true;
				}
		    });
			
			mTableRowwithAudioControls = (TableRow)convertView.findViewById(R.id.gallery_item_audioController);
			// mPlayButton points to this row's button until another row binds or another row's
			// button is clicked.
			final Button playButton = mPlayButton = (Button) convertView.findViewById(R.id.gallery_item_playButton);
			mStopButton = (Button) convertView.findViewById(R.id.gallery_item_stopButton);
			
			  mPlayButton.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			        // AudioPlayer plays the post stored under mediabwouserindex: this row's.
			        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
			        .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
			        // Points mPlayButton back at this row, so updateButtons disables the button
			        // that was pressed.
			        mPlayButton = playButton;
			        mPlayer.play(getActivity());
			        updateButtons();
			      }
			    });
			  mStopButton.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			        mPlayer.stop();
			        // After the player stops, this row's button is enabled again.
			        mPlayButton = playButton;
			        updateButtons();
			      }
			    });
			
			storylinearLayout = (LinearLayout)convertView.findViewById(R.id.gallery_item_oustorylinearLayout);
			storytextView = (TextView)convertView.findViewById(R.id.gallery_item_oustorytextView);
			
			ImageView ouprofimgimageView = 
					(ImageView)convertView.findViewById(R.id.gallery_item_imageView_oubwprofpic);
			// Each row shows the profile's picture, BWOUpicturedrawable, not an image taken from
			// the post.
			ouprofimgimageView.setImageResource(R.drawable.ic_no_content_spaceman);
			if (BWOUpicturedrawable != null) {
				ouprofimgimageView.setImageDrawable(BWOUpicturedrawable);
			}
			
		    ImageView ousharepostimageView = 
					(ImageView)convertView.findViewById(R.id.gallery_item_share_imageView);
		    ousharepostimageView.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  Intent sp = new Intent(Intent.ACTION_SEND);
	        	sp.setType("text/plain");
	        	sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
	        	sp.putExtra(Intent.EXTRA_TEXT, "Check out this post that I found on the app Belrefen! ");
	        	sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
	        	startActivity(sp);
		      }
		    });
			
			ImageView oupostcommentimageView = 
					(ImageView)convertView.findViewById(R.id.gallery_item_comments_imageView);
			
		    oupostcommentimageView.setOnClickListener(new View.OnClickListener() {
		      @Override
			    public void onClick(View v) {
		    	  // The comments screen reads the post through the stored index.
		    	  PreferenceManager.getDefaultSharedPreferences(mActivity)
			    		.edit()
			    		.putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item))
			    		.commit();
		    			mIntent = new Intent(mActivity, UCommentListActivity.class);
		    			startActivity(mIntent);
		    		}
		    });
		    
			// The count is drawn again on every bind, so a row that scrolls back into view shows a
			// new number.
			final int randomCount = randomCount(COUNT_LIKE_MIN, COUNT_LIKE_MAX);
			
			final TextView oupostcountliketextView = 
					(TextView)convertView.findViewById(R.id.gallery_item_like_textView);
			oupostcountliketextView.setText(String.valueOf(randomCount));
			
			final ImageView oupostlikeimageView = 
					(ImageView)convertView.findViewById(R.id.gallery_item_like_imageView);
		    oupostlikeimageView.setOnClickListener(new View.OnClickListener() {
		      @Override
	          public void onClick(View v) {
		    	// Reads and writes ouphotoLike, one field shared by every row. While liked, the
		    	// row shows randomCount plus one.
		    	if(!ouphotoLike) {
		    		oupostlikeimageView.setImageResource(R.drawable.ic_launcher_emojikiss_on);
			        ouphotoLike = true;
			        oupostcountliketextView.setText(String.valueOf(randomCount + 1));
		    	} else {
		    		oupostlikeimageView.setImageResource(R.drawable.ic_launcher_emojikiss_off);
			        ouphotoLike = false;
			        oupostcountliketextView.setText(String.valueOf(randomCount));
		    	}
		      }
		    });
			ImageView oupostreblogimageView = 
					(ImageView)convertView.findViewById(R.id.gallery_item_reblog_imageView);
		    oupostreblogimageView.setOnClickListener(new View.OnClickListener() {
		      @Override
			    public void onClick(View v) {
		    	  // The reblog screen reads the post through the stored index.
		    	  PreferenceManager.getDefaultSharedPreferences(mActivity)
			    		.edit()
			    		.putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item))
			    		.commit();
		    		mIntent = new Intent(mActivity, BWUReblogMediaActivity.class);
		    		startActivity(mIntent);
	    		}
		    });
			
			// These fields end up holding the last bound row's views. The yes and no handlers act
			// on their own button's parent, not on these fields.
			nsfwlinearLayout = (LinearLayout)convertView.findViewById(R.id.gallery_item_nsfwlinearLayout);
			over18YesButton = (Button)convertView.findViewById(R.id.gallery_item_yesButton);
			over18NoButton = (Button)convertView.findViewById(R.id.gallery_item_noButton);
			over18YesButton.setOnClickListener(new View.OnClickListener() {
		      @Override
			    public void onClick(View v) {
		    			// Yes hides the over-18 bar and No keeps it shown. The buttons sit in their
		    			// row's bar.
		    			((View) v.getParent()).setVisibility(View.INVISIBLE);
		    		}
		    });
			over18NoButton.setOnClickListener(new View.OnClickListener() {
			      @Override
				    public void onClick(View v) {
			    			((View) v.getParent()).setVisibility(View.VISIBLE);
			    		}
			    });
			//Downloads the media asynchronously. List views reuse their views,
			//so the queue is cleared in onDestroyView().
			mThumbnailThread.queueThumbnail(
					imageView, 
					videoView, 
					mediaController, 
					imageView, 
					item.getBWOUmediatype(), 
					item.getBWOUvideos(),
					item.getBWOUpictures(), 
					item.getBWOUpicturewidths(), 
					item.getBWOUpictureheights());
			return convertView;
			}
	}
	  
	// FetchItemsTask:
	  private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<BWOUser>> {
	    /**
	     * Base URL given by updateItems. Parameters are appended to it in doInBackground.
	     */
	    private String mUrl;
	    public FetchItemsTask(String url) {
			super();
			mUrl = url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		// Runs on a background thread
		@Override 
		protected ArrayList<BWOUser> doInBackground(Void... params) {
			Activity activity = mActivity;
			// mActivity is null only before onAttach. In that case an empty list is returned and
			// onPostExecute shows it.
			if (activity == null) {
				return new ArrayList<BWOUser>();
			}			
			
			// A stored search query switches the request to the search method, with the query as
			// text. Without one, recent posts are requested. Both requests send option 2 and the
			// profile user's id, name and picture titles.
			String query = PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString(OUBWListFragment.PREF_SEARCH_QUERY, null);
			// Refreshes the shared timestamp fields from the background thread.
			uJoinedDate = new Date();  
     		ServerDate = sdf.format(uJoinedDate);
        	ServerTime = stf.format(uJoinedDate);
        	String RunUrl; 
			if (query != null) {
          	  RunUrl = Uri.parse(mUrl).buildUpon()
              			  .appendQueryParameter("method", METHOD_SEARCH)
              			  .appendQueryParameter(PARAMS_TEXT, query)
              			  .appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
              			  .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
              			  .appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
              			  .appendQueryParameter(GETOTHERUSERPICTURETITLE, BWOUpicturetitles)
          			      .build()
          			      .toString();
			} else {
          	  RunUrl = Uri.parse(mUrl).buildUpon()
              			  .appendQueryParameter("method", METHOD_GET_RECENT)
              			  .appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
              			  .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
              			  .appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
              			  .appendQueryParameter(GETOTHERUSERPICTURETITLE, BWOUpicturetitles)
          			      .build()
          			      .toString();
			}
  		    BWOUserLab.get(mActivity);
			
			// A new fetcher is made here, so this thread does not use mOUBWSearchFetchr.
			return new OUBWSearchFetchr().fetchItems(RunUrl);
		}
	  
		  @Override
		  protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {			
			  // Runs on the main thread. The result replaces mBWOUseritems even when no adapter is
			  // set.
			  mBWOUseritems = bwouseritems;
			  if (mBWOUseritems != null && getActivity() != null) { // none once the screen is left
				// A new adapter is made each time, so every row binds again and queues its
				// download again.
				BWOUserAdapter adapter = new BWOUserAdapter (mBWOUseritems);
			 		setListAdapter(adapter);
			  }
		  }
	  }
}
