/*
 * Shows a feed of other users' entries for the signed-in user, fetched from a server endpoint.
 * onAttach reads the signed-in user's id from default shared preferences and opens the start
 * screen when none is stored or no user matches it. onCreate then loads profile fields, starts a
 * FetchItemsTask and starts a thumbnail thread. The task's result becomes the list adapter, whose
 * getView queues each row's picture on that thread, and the thread's listener puts photos into
 * rows. Visibility is tracked from onStart, onStop and setUserVisibleHint, so the title and
 * action-bar icon are set again when the page becomes visible.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class BWUFeedFragment extends VisibleListFragment {
	
	private BWOUser mBWOUser;
	/**
	 * Static fields here are shared by every instance of the fragment and keep their values after
	 * it is destroyed.
	 */
	private static UUID BWOUID;
	private static String BWOUStringID;
	private boolean mIsVisibleToUser;
	private boolean isStarted;
	
	private int countnewMessage;
	private String newMessage;
	
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	
	private static String BWOUSERNAME ="";
	private static String BWOUpictures ="";
	private String BWOUpicturetitles ="";
	private static String BWOUabout = "";
	
	private Drawable BWOUpicturedrawable;
	
	private UUID BWUID;
	private String BWUSERNAME ="";
	private String BWUStringID;
	
	private String BWUpictures ="";
	private String BWUpicturetitles = "";
	private String BWUabout = "";
	
	/**
	 * Both formatted strings are taken once, when the fragment object is built, so they hold that
	 * moment rather than the current time.
	 */
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
	
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);
	
	private BWUser mBWUser;
	
	private String thumbnailmediaType = MEDIA_TYPE_PHOTO;
	private String thumbnailvideourl = "";
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";
	
	/**
	 * mBWOUseritems holds the whole fetched list and mBWOUserFeeditems the part the adapter shows,
	 * which is the same list object when it has 100 items or fewer.
	 */
	private ArrayList<BWOUser> mBWOUserFeeditems;
	private ArrayList<BWOUser> mBWOUseritems;
	
	/**
	 * Reassigned by getView for every row it binds, so it holds the position of the last row
	 * drawn.
	 */
	private int getposition;
	
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private Bitmap mBitmap;
	
	private Intent mIntent;
	
	private Activity mActivity;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	
	/**
	 * These views are also reassigned per row in getView and refer to the last row drawn, not to
	 * any particular one.
	 */
	private TextView otheruserdisplaynametextView;
	private ImageView imageView;
	private Button followButton;
	
	private String[] spinnerItems;
	private static final String TAG = "BWUFeedFragment";
	
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	
	// Flickr stuff
	private static final String XML_PHOTO = "photo";
	/**
	 * Base URL; FetchItemsTask adds the method, option and user-id query parameters to it.
	 */
	private static final String ENDPOINT = "https://feed-server.example/belrefen/testflickr.php";
	private static final String METHOD_SEARCH = "flickr.photos.search";
	private static final String METHOD_GET_RECENT = "flickr.photos.getRecent";
	private static final String PARAMS_TEXT = "text";
	private static final String PARAMS_EXTRAS = "extras";
	private static final String PARAMS_OPTION = "1";
	private String RunUrl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
		
		// Read once per attach, so the message count shown in the menu is the value stored at that
		// time.
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("countnewMessage", 0);
		newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("newMessage", null);
		
		// An absent id, an empty id and an id with no stored user all open the start screen; the
		// fragment itself is not finished here, so onCreate still runs.
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null);
		if(BWUStringID != null){
			if(BWUStringID.equals("")){
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			}else{
		    	// UUID.fromString expects the stored string in the standard hyphenated UUID form.
		    	BWUID = UUID.fromString(BWUStringID);
		    	
		    	BWUserLab.get(mActivity);	    	
		    	mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		    	if(mBWUser == null){
		    		mIntent = new Intent(mActivity, UStartCrimeActivity.class);
		    		startActivity(mIntent);
		    	}
			}
		}else{
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
    		startActivity(mIntent);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		
		mActivity.setTitle(R.string.user_feed_label);	
		
		if(mIsVisibleToUser){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mActivity.getActionBar().setIcon(R.drawable.ic_dialog_info);
			}
		}
		
		// A retained instance survives configuration changes, so onCreate and the fetch below are
		// not repeated on rotation and the fields keep their values.
		setRetainInstance(true);

		BWOUserLab.get(mActivity);
		mBWOUser = BWOUserLab.get(mActivity).getBWOUser(BWOUID);
		if(mBWOUser != null){
			if(mBWOUser.getBWOUserName() != null){
				BWOUSERNAME = mBWOUser.getBWOUserName();
			}
			if(mBWOUser.getBWOUAbout() != null){
				BWOUabout = mBWOUser.getBWOUAbout();
			}
			if(mBWOUser.getBWOUpictures() != null){
				BWOUpictures = mBWOUser.getBWOUpictures();
			}
		}
		
		// no stored user: onAttach has already sent the user to the start screen
		if(BWUStringID != null && !BWUStringID.equals("")){
	    	BWUserLab.get(mActivity);	    	
	    	mBWUser = BWUserLab.get(mActivity).getBWUser(UUID.fromString(BWUStringID));
	    	if(mBWUser != null){
				if(mBWUser.getBWUserName() != null){
					BWUSERNAME = mBWUser.getBWUserName();
				}
				if(mBWUser.getBWUserAbout() != null){
					BWUabout = mBWUser.getBWUserAbout();
				}
				if(mBWUser.getBWUprofilepictures() != null){
					BWUpictures = mBWUser.getBWUprofilepictures();
				}
			}
		}
    	
		
		mOUBWSearchFetchr = new OUBWSearchFetchr();
		// Starts the background fetch; the list stays empty until onPostExecute sets an adapter.
		updateItems();
		    	
    	// The Handler is created here on the main thread and given to the downloader, whose
    	// listener below changes views.
    	mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
    	mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			
				@Override
				public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail, VideoView videoView, CustomVideoController mediaController, String mediatype, String sourcelink) {
					// Results that arrive while the fragment is hidden are dropped, and the row
					// keeps the placeholder set in getView.
					if(isVisible()){
						if(mediatype.equals(MEDIA_TYPE_PHOTO)){
							imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
							imageView.setImageBitmap(thumbnail);
						}else{
							imageView.setVisibility(View.INVISIBLE);
						}	
					}
				}
			});
    	// onPostExecute runs later on the main thread, so the thread is already started when
    	// getView first queues onto it.
    	mThumbnailThread.start();
    	mThumbnailThread.getLooper();
		
	}
	
	public void updateItems() {
		new FetchItemsTask(ENDPOINT).execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending requests first, then stops the thread started in onCreate.
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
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
			ArrayList<BWOUser> mBWOUser;
			// With no activity the task returns an empty list, which onPostExecute still binds if
			// the fragment is attached by then.
			if (mActivity == null) {
				mBWOUser = new ArrayList<BWOUser>();
			} else {
				// For example, the built URL is
				// ENDPOINT?method=flickr.photos.getRecent&getOption=1&getUSERUN= followed by the
				// user id, encoded by appendQueryParameter.
				String RunUrl = Uri.parse(mUrl).buildUpon()
						.appendQueryParameter("method", METHOD_GET_RECENT)
						.appendQueryParameter(GETOPTION, PARAMS_OPTION)
						.appendQueryParameter(GETUSERUN, BWUStringID).build()
						.toString();

				BWOUserLab.get(mActivity);
				// Runs on the background thread, with a fresh fetcher made here instead of the
				// mOUBWSearchFetchr field.
				mBWOUser = new OUBWSearchFetchr().fetchItems(RunUrl);
			}
			return mBWOUser;
		}

		@Override
		protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
			mBWOUseritems = bwouseritems;
			if(mBWOUseritems != null && getActivity() != null){ // none once the screen is left
				// a long feed is cut down to its first items
				if(mBWOUseritems.size() > 100){
					mBWOUserFeeditems = new ArrayList<BWOUser>();
					// The bound includes 100, so indices 0 through 100 are copied: a 150-item feed
					// shows 101 rows.
					for (int countfeed = 0; countfeed <= 100; countfeed++){
						mBWOUserFeeditems.add(mBWOUseritems.get(countfeed));				
					}
				}else{
					mBWOUserFeeditems = mBWOUseritems;
				}
				
				// Loaded before the adapter exists because getView appends a random entry of this
				// array to each name.
				spinnerItems =  mActivity.getResources().getStringArray(R.array.user_feed_notification_array);
				BWOUserAdapter adapter = new BWOUserAdapter(mBWOUserFeeditems);
		        setListAdapter(adapter);
			}
			
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		isStarted = true;
		handleVisible();
	}
	@Override
	public void onStop(){
		super.onStop();
		onInVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		handleVisible();
		// A false hint marks the fragment invisible only once it is resumed; becoming visible is
		// left to handleVisible.
		if(isResumed() && isVisibleToUser == false){
			onInVisible();
		}
	}
	/**
	 * The flag is set before the check below, so that check always passes; the icon call uses the
	 * action bar available from API 11.
	 */
	@SuppressLint("NewApi")
	public void onVisible() {
		mIsVisibleToUser = true;
		mActivity.setTitle(R.string.user_feed_label);	
		if(mIsVisibleToUser){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mActivity.getActionBar().setIcon(R.drawable.ic_dialog_info);
			}
		}
	}
	
	public void onInVisible() {
		mIsVisibleToUser = false;
	}
	
	/**
	 * Needs both onStart and a true visibility hint, so whichever of the two comes last triggers
	 * onVisible.
	 */
	private void handleVisible() {
		if (isStarted && getUserVisibleHint())
			onVisible();
	}
	
	/**
	 * Inclusive on both ends: randomCount(0, 3) calls nextInt(4) and returns 0 to 3. A new Random
	 * is made on each call.
	 */
	public static int randomCount(int getmin, int getmax) {
		Random r = new Random();
		return r.nextInt((getmax - getmin) + 1)+getmin;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
			
		// With no new messages the item stays as the inflated menu defines it; a count of 3 sets
		// the title "3 ".
		if(countnewMessage > 0){
			toggleMessageItem.setTitle(countnewMessage +" ");
			toggleMessageItem.setVisible(true);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_bw_fragment, menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.menu_item_addmedia:
        	mIntent = new Intent(mActivity, BWUAddMediaActivity.class);
    		startActivity(mIntent);
    		return true;  
           
        case R.id.menu_item_messages:
			// Before the messages screen opens, the alarms of the three polling services are
			// switched on.
			PollService.setServiceAlarm(mActivity, true);
			
			PollInternetService.setServiceAlarm(mActivity, true);
			
			PollFeedService.setServiceAlarm(mActivity, true);
			
			
			mIntent = new Intent(mActivity, UMessageCrimeActivity.class);
    		startActivity(mIntent);
    		return true;
           
        case R.id.menu_item_feed:
        	// Consumed without action because this screen is already the feed.
        	return true;  
            
        case R.id.menu_item_search:
        	mIntent = new Intent(getActivity(), OUBWListActivity.class);
    		startActivity(mIntent);
    		return true;
    		
        case R.id.menu_item_profile:
        	mIntent = new Intent(mActivity, BWUTabActivity.class);
    		startActivity(mIntent);
    		return true;  
    		
        case R.id.menu_item_preferences:
        	mIntent = new Intent(mActivity, UPreferenceStartActivity.class);
    		startActivity(mIntent);
    		return true;   
        	
	       case R.id.menu_item_logout:
	        	mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
	    		startActivity(mIntent);
	    		return true;  
    
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
		public BWOUserAdapter(ArrayList<BWOUser> bwousers) {
			super(getActivity(), 0, bwousers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			if (convertView == null) {
				// Rows are recycled, so a passed-in convertView still carries the previous item's
				// text and image until the lines below overwrite them.
				convertView =  getActivity().getLayoutInflater().inflate(R.layout.list_item_follow, null);
			}
			// Configure the view for this User
			BWOUser item = getItem(position);

			getposition = position;

			otheruserdisplaynametextView = (TextView)convertView.findViewById(R.id.follow_ousername_textView);		
			// The index comes from randomCount between 0 and length minus one; if the lookup
			// throws, the row keeps its previous text.
			try{
				otheruserdisplaynametextView.setText(item.getBWOUserName() + " " + spinnerItems[randomCount(0, spinnerItems.length - 1)]);
			}catch (ArrayIndexOutOfBoundsException e) {
			}
			imageView = (ImageView)convertView.findViewById(R.id.follow_profilepic_imageView);
			// The placeholder is set first so a recycled row does not show the previous item's
			// picture while the new one downloads.
			imageView.setImageResource(R.drawable.ic_no_content_spaceman);
			VideoView videoView = null;
			CustomVideoController mediaController = null;
			
			followButton = (Button)convertView.findViewById(R.id.follow_Button);		
	    	followButton.setEnabled(true);
	    	// The follow button is re-enabled but hidden on every row of this feed.
	    	followButton.setVisibility(View.INVISIBLE);
	    	
	    	// Queued with a null video view and controller; the item's media type decides in the
	    	// listener whether the picture is shown or the image view is hidden.
	    	mThumbnailThread.queueThumbnail(imageView, videoView, mediaController, imageView, item.getBWOUmediatype(), item.getBWOUvideos(), item.getBWOUpictures(), item.getBWOUpicturewidths(), item.getBWOUpictureheights());
	    	
			return convertView;
		}
	}
}
