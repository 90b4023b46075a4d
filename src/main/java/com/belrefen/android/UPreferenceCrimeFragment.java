/*
 * Shows the signed-in user's preference topics as a grid of checkboxes with thumbnails and sends
 * the chosen set to the profile endpoint. onAttach reads the stored user ID and opens
 * UStartCrimeActivity when that ID is missing, empty or has no match in BWUserLab. onCreate starts
 * FetchItemsTask, which clears UPreferenceLab and loads items on a background thread, then binds
 * the adapter on the UI thread. onCreate also starts a ThumbnailDownloader whose callback fills
 * each cell's image. Checkbox changes mark entries in UPreferenceLab, and the "next" menu item
 * reads those marks, requires at least five, sends them and opens UPreferenceStartActivity.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class UPreferenceCrimeFragment extends VisibleFragment {
	private static final String TAG = "UPreferenceCrimeFragment";

	/**
	 * Items from the latest fetch; null until FetchItemsTask finishes. onCreateView uses it to
	 * rebuild the adapter when the retained fragment gets a new view.
	 */
	private ArrayList<UPreference> mUPreferenceitems;
	
	/**
	 * Created and started in onCreate; onAttach starts it only if it already exists in the NEW
	 * state.
	 */
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private UUID BWUID;
	/**
	 * Stored user ID string; it must be in UUID form, since onAttach passes any non-empty value to
	 * UUID.fromString, which throws on other text.
	 */
	private String BWUStringID;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private BWUser mBWUser;
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private Activity mActivity;
	private Intent mIntent;
	private GridView mGridView;
	/**
	 * Accumulators built by the "next" menu handler and reset to null on each press.
	 */
	private String preferencetopics, preferencepridbws;
	/**
	 * insertsepBase64 is the separator placed between joined subtopics and between joined IDs in
	 * the save request.
	 */
	private String 
	insertsep = "‡ﬂ",
	insertsepBase64 = "4oCh76yC",
	insertsep1 = "‰",
	insertsep1Base64 = "4oCw";
	
	private static final String GETUSERPREFERENCETOPICS =
			"getUSERPREFERENCETOPICS"; 
	private static final String GETUSERPREFERENCEPRIDBW =
			"getUSERPREFERENCEPRIDBW"; 
	
	
	private static final String GETUSERUN =
			"getUSERUN";	
	private static final String GETUSERJOINDATE =
			"getUSERJOINDATE";

	private String RunUrl;

	/**
	 * Shared by both request builders; each request refreshes these before building its URL, so
	 * the join date sent is the moment of that request, as year-month-day hours:minutes:seconds.
	 */
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);

	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);

	
	private static final String GETOPTION =
			"getOption";
	/**
	 * FetchItemsTask sends option 2 and the menu handler sends option 3.
	 */
	private static final String PARAMS_OPTION_1 = "1";
	private static final String PARAMS_OPTION_2 = "2";
	private static final String PARAMS_OPTION_3 = "3";

	private static final String PARAMS_TEXT = "text";
	
	/**
	 * The queue call in getView passes these same values for every cell: a photo at 300 by 300
	 * with no video URL.
	 */
	private String thumbnailmediaType = MEDIA_TYPE_PHOTO;
	private String thumbnailvideourl = "";
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";

    private static final String ENDPOINT = "https://server.example/belrefen/MANAGEprofile.php";


	

	
	@Override
	public void onAttach(Activity appactivity){
		super.onAttach(appactivity);
		
		mActivity = appactivity;
		
		// onAttach runs before onCreate, so mActivity is set before onCreate reads it.
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		BWUStringID = sprefs.getString("userName",null);

		
		// Three cases open the start screen: no stored ID, an empty ID, or an ID with no matching
		// user in BWUserLab.
		if (BWUStringID != null) {
		if (BWUStringID.equals("")) {
			mIntent =new Intent(mActivity,UStartCrimeActivity.class);
			startActivity(mIntent);
		}
		else{
			BWUID = UUID.fromString(BWUStringID);

			BWUserLab.get(mActivity);
			mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);

			if (mBWUser == null) {
				
				mIntent =new Intent(mActivity,UStartCrimeActivity.class);
				startActivity(mIntent);
			}
			
		}}else{
			mIntent =new Intent(mActivity,UStartCrimeActivity.class);
			startActivity(mIntent);
		}

		
		// On the first attach the thread is still null, because onCreate creates it.
		if (mThumbnailThread != null && mThumbnailThread.getState() == Thread.State.NEW) {
			mThumbnailThread.start();
		}
	}

	/**
	 * Method to set up a background thread, a Handler for that thread, 
	 * and a listener that will take action 
	 * when the thumbnail downloader is ready to display images.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity.setTitle(R.string.user_preferences_topics);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.getActionBar().setIcon(R.drawable.ic_menu_star);
		}
		// Retained across configuration changes, so the fetched items and the downloader thread
		// survive and onCreateView can rebind them.
		setRetainInstance(true);
		mOUBWSearchFetchr = new OUBWSearchFetchr();
		// Called here so the lab exists before FetchItemsTask clears it and the adapter's
		// listeners look entries up.
		UPreferenceLab.get(mActivity);
        // The task's results are bound on the UI thread, only after onCreate returns, so the
        // downloader below exists by the time getView queues thumbnails.
        updateItems();

        // When the listener receives the notification that an image 
        // has been downloaded, it places the downloaded image 
        // into the UI.
        mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
        mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
            public void onThumbnailDownloaded(ImageView imageView, 
                    Bitmap thumbnail,	         VideoView videoView,
                    CustomVideoController mediaController,
                    String mediatype, String mediaurl) {
                        
                // Skips results that arrive while the fragment is not visible; a non-photo type
                // hides the image instead of showing a bitmap.
                if (isVisible()) {
                        if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
                                imageView.setImageBitmap(thumbnail);
                        } else {
                                imageView.setVisibility(View.INVISIBLE);
                        }
                }

            }
        });
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
	}




	
	public void updateItems() {
		// Each call starts a new task, and each task clears the lab before fetching.
		new FetchItemsTask(ENDPOINT).execute();
	}
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending requests before the thread stops.
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
		
	}

    @Override
    public void onDestroyView() {
            super.onDestroyView();
            // The grid's ImageViews are going away, so pending requests for them are dropped; the
            // thread keeps running for the retained fragment's next view.
            mThumbnailThread.clearQueue();
            

    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, 
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gridmedia, parent, false);
		mGridView =(GridView)v.findViewById(R.id.gridView);	
		if (mUPreferenceitems != null) setupAdapter(new UPreferenceAdapter(mUPreferenceitems)); // a retained fragment's new view
	return v;
	}

	void setupAdapter(UPreferenceAdapter mUPreferenceAdapter) {
		/** This method may be called when the fragment is no longer attached to its activity. 
		 * This has 
		 * the potential to happen if, 
		 * say, the user presses the Home button 
		 * while the app is fetching images. 
		 */
		if (getActivity() == null || mGridView == null) {		
			return;
		}

		// A null list leaves the grid with no adapter instead of one built over null.
		if (mUPreferenceitems != null) {
			mGridView.setAdapter(mUPreferenceAdapter);
		} else {
			mGridView.setAdapter(null);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_preference, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks the "next" item as handled; other items take the superclass result.
		boolean gearReturn = true;
		switch (item.getItemId()) {
		case R.id.menu_item_next:
			int countselectedpreferences = 0;
			// Both start null, so the first selected entry with a subtopic and an ID starts the
			// lists rather than being appended.
			preferencetopics = preferencepridbws = null;
			UPreference getupreference;
			// Reads the shared lab list, not mUPreferenceitems, because the checkbox listeners
			// record selection on the lab entries.
			for (int x = 0; 
					x
					< 
					UPreferenceLab.get(mActivity).getUPreference().size();
					x=x+1){
				getupreference = 
						UPreferenceLab.get(mActivity).getUPreference().get(x);
				if (getupreference != null) {
				if (
						getupreference.getUPreferenceisSelected()) {
					// Counted whether or not the subtopic and ID are present, so the five-entry
					// minimum counts ticked boxes.
					countselectedpreferences = countselectedpreferences + 1;
					if (getupreference.getUPreferenceSubTopic() != null
							&& getupreference.getStringUPreferenceID() != null) {
						// Appends only when both lists already hold non-empty text; otherwise the
						// current entry replaces both. Example: subtopics Art then Music with IDs
						// a and m give "Art" + separator + "Music" and "a" + separator + "m". If
						// the first subtopic were "", both lists would become just Music and m.
						if (preferencetopics != null &&
								preferencepridbws != null) {
						if (!preferencetopics.equals("") &&
								!preferencepridbws.equals("")) {
							preferencetopics = preferencetopics + 
									insertsepBase64 +
									getupreference.getUPreferenceSubTopic();
							preferencepridbws = preferencepridbws + 
									insertsepBase64 + 
									getupreference.getStringUPreferenceID();
						}
						else{
							preferencetopics = 
									getupreference.getUPreferenceSubTopic();
							preferencepridbws = 
									getupreference.getStringUPreferenceID();
						}
						}
						else{
							preferencetopics = 
									getupreference.getUPreferenceSubTopic();
							preferencepridbws = 
									getupreference.getStringUPreferenceID();
						}
					}
				}
			}}
			
			// With four ticks, the hint appears as both the title and a long toast and nothing is
			// sent; with five or more, the request goes out and the next screen opens.
			if (countselectedpreferences >= 5) {
				
				try {
					uJoinedDate = new Date();
					ServerDate = sdf.format(uJoinedDate);

					ServerTime = stf.format(uJoinedDate);
			
					// Option 3 request carrying the user ID, the joined subtopics, the joined IDs
					// and the current join date; appendQueryParameter percent-encodes each value.
					RunUrl = 
							Uri.parse(ENDPOINT)
								.buildUpon()

							.appendQueryParameter(GETOPTION, 
									PARAMS_OPTION_3)
							.appendQueryParameter(GETUSERUN, 
									BWUStringID)
							.appendQueryParameter(GETUSERPREFERENCETOPICS, 
									preferencetopics)
							.appendQueryParameter(GETUSERPREFERENCEPRIDBW, 
									preferencepridbws)	
							.appendQueryParameter(GETUSERJOINDATE, 
									ServerDate)		
							.build().toString();
					
					// Errors from the send are caught below, and UPreferenceStartActivity opens
					// either way.
					mOUBWSearchFetchr.runUrl(RunUrl);
				} catch (ClientProtocolException e) {

				} catch (IOException e) {

				} catch (Exception e) {

				}
				
				mIntent =new Intent(getActivity(),UPreferenceStartActivity.class);
				startActivity(mIntent);
			}
			else{
				mActivity.setTitle(R.string.user_error_topics_hint);
				if (mActivity != null) {
					Toast.makeText(mActivity, 
		        			mActivity.getResources().getString(R.string.user_error_topics_hint), Toast.LENGTH_LONG).show();	
				}
				
			}
			
			break;
		default:
			gearReturn = super.onOptionsItemSelected(item);
		}
		return gearReturn;
	}

	/**
	 * Loads the preference list off the UI thread and binds it on the UI thread; the URL given to
	 * the constructor is the base for the query.
	 */
	private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<UPreference>> {
		private String mUrl;
		
		public FetchItemsTask(String url) {
			mUrl = url;
		}
		
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	       
	    }
		@Override
		protected ArrayList<UPreference> doInBackground(Void... params) {
			
			// With no activity there is no lab to clear, so the task returns an empty list and the
			// grid is bound with no items.
			if (mActivity == null) {
				return new ArrayList<UPreference>();
			}
			uJoinedDate = new Date();
			ServerDate = sdf.format(uJoinedDate);
			ServerTime = stf.format(uJoinedDate);

			
			// Option 2 request for this user, stamped with the current join date.
			String RunUrl = 
					Uri.parse(mUrl)
					  .buildUpon()
					  .appendQueryParameter(GETOPTION, 
							  PARAMS_OPTION_2)
					  .appendQueryParameter(GETUSERUN, 
							  BWUStringID)
					  .appendQueryParameter(GETUSERJOINDATE, 
								ServerDate)
					  .build().toString();

			// Clears the lab before fetching, so selections marked on earlier entries are dropped.
			UPreferenceLab.get(mActivity).clearUPreference();

			OUBWSearchFetchr mOUBWSearchFetchr = new OUBWSearchFetchr();
			return mOUBWSearchFetchr.fetchPreferenceItems(RunUrl);
		
		}
		
		@Override
		protected void onPostExecute(ArrayList<UPreference> UPreferenceitems) {
			// Stores the list first, so setupAdapter's null check and a later onCreateView both
			// see it.
			mUPreferenceitems = UPreferenceitems;
			UPreferenceAdapter mUPreferenceAdapter = 
					new UPreferenceAdapter(mUPreferenceitems);
			setupAdapter(mUPreferenceAdapter);
		}
	}
	
	
	
	/**
	 * Binds each preference to a recycled grid cell: checkbox text, selection marker, placeholder
	 * image and a queued thumbnail download.
	 */
	private class UPreferenceAdapter extends ArrayAdapter<UPreference> {

		public UPreferenceAdapter(ArrayList<UPreference> UPreferences) {
			super(getActivity(), 0, UPreferences);
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				//make view, inflate XML file 
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.preference_item, null);
			}
			
			final ImageView selectedpreferenceimageView = 
                    (ImageView)convertView.findViewById(R.id.preference_item_selected_imageView);
			
			final UPreference item = getItem(position);
			
			// placeholder icon until the thumbnail is downloaded
			final ImageView imageView = 
					(ImageView)convertView.findViewById(R.id.preference_item_imageView);
			// Resets a recycled cell's old thumbnail to the placeholder until the new download
			// lands.
			imageView.setImageResource(R.drawable.ic_launcher);

			// Preference cells have no video; these nulls fill the downloader's video slots.
			final VideoView videoView = null;
			final CustomVideoController mediaController = null;
	         
			final CheckBox mpreferenceCheckBox = 
					(CheckBox) convertView.findViewById(R.id.preference_item_checkBox);
			mpreferenceCheckBox.setText(item.getUPreferenceSubTopic());
			// The listener is replaced before setChecked below. Setting a recycled box therefore
			// fires this item's listener, which stores the same value, rather than the previous
			// item's listener writing onto the wrong entry.
			mpreferenceCheckBox.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
						    	selectedpreferenceimageView.setVisibility(View.VISIBLE);										
							
							}
							else{
								selectedpreferenceimageView.setVisibility(View.INVISIBLE);		

							}
							// Looks up the entry in UPreferenceLab by UUID, since the menu handler
							// reads selection from there; if no lab entry matches, only the marker
							// changes.
							UPreference upreference =
									UPreferenceLab.get(mActivity)
										.getUPreference(item.getUPreferenceID());
							
							if (upreference != null) {
								upreference
									.setUPreferenceisSelected(isChecked);
							}
							
							
						}
						
					});
			// Restores the marker and the box from the item's own flag each time the cell is
			// bound.
			if (item.getUPreferenceisSelected()) {
		    	selectedpreferenceimageView.setVisibility(View.VISIBLE);				
		    	mpreferenceCheckBox.setChecked(true);
			}
			else{
				selectedpreferenceimageView.setVisibility(View.INVISIBLE);	
		    	mpreferenceCheckBox.setChecked(false);

			}
			
			// Ask the thumbnail downloader thread to download this image 
			// and place it in the imageView
			mThumbnailThread.queueThumbnail(imageView, 
					videoView, 
					mediaController, 
					imageView, 
					thumbnailmediaType,
					thumbnailvideourl,
			        item.getUPreferencePicture(),
					thumbnailpicturewidth,
					thumbnailpictureheight);

			
			// The queued download later sets its bitmap on this cell's imageView through the
			// listener set up in onCreate, but only while the fragment is visible.
			return convertView;
		}
	}
	
}
