/*
 * Shows the signed-in user's photo items in a grid, lets the user tick one, and on the "next" menu
 * action saves that picture as the profile picture on the server and in the local database.
 * onAttach reads the user id from the default shared preferences and opens UStartCrimeActivity
 * when it is missing, empty or unknown. onCreate starts FetchItemsTask, whose result feeds
 * BWOUserAdapter and the GridView. Each cell queues its ImageView on a ThumbnailDownloader thread,
 * whose listener sets the bitmap. Check box choices are written into the BWOUser objects held by
 * BWOUserLab, and onOptionsItemSelected counts them there.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class UPreferencePictureFragment extends VisibleFragment { 

	private static final String TAG = "UPreferencePictureFragment";
	private BWUser mBWUser;
	private BWOUser mBWOUser;
	private static String BWOUStringID;
	private static UUID BWOUID;
	private String BWUStringID;
	private UUID BWUID;
	
	private Activity mActivity;
	private Intent mIntent;
	private GridView mGridView;
	private ArrayList<BWOUser> mBWOUseritems;
	private Bitmap mBitmap;
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private String RunUrl;
	private RunDatabaseHelper mRunDatabaseHelper;
	private static String BWOUSERNAME ="";
	private static String BWOUpictures="";
	/**
	 * Base URL for both requests; query option 8 goes with the photo list fetch and option 9 with
	 * the profile picture update.
	 */
	private static final String ENDPOINT = "https://server.example/belrefen/MANAGEprofile.php";
	private static final String GETUSERPROFPIC = "getUSERPROFPIC";
	private static final String GETMEDIAMIDBW = "getMEDIAMIDBW";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private String MEDIA_TYPE_PHOTO = "photo"; 
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    private String BWUSERNAME ="";
	private String BWUpictures="";
	private Date uJoinedDate = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * ServerDate is sent as GETUSERJOINDATE and is recomputed from a new Date just before each
	 * request, so these initial values only matter until the first request.
	 */
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);
	private String thumbnailmediaType = MEDIA_TYPE_PHOTO;         
	private String thumbnailvideourl = "";
	private String thumbnailpicturewidth = "300";         
	private String thumbnailpictureheight = "300";  
	private String uPicture;
	private String uPicturemidbw;
	/**
	 * Holds the position of the cell most recently built by getView.
	 */
	private int getposition;
	private static final String GETFILETYPE = "getFILETYPE";
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String PARAMS_OPTION_8= "8";
	private static final String PARAMS_OPTION_9= "9";
	public static final String EXTRA_BWOUID = "com.belrefen.android.bwouid"; 
    public static final String EXTRA_BWOUStringID = "com.belrefen.android.bwoustringid"; 
    public static final String EXTRA_BWOUSERNAME = "com.belrefen.android.bwouname"; 
	public static final String EXTRA_BWOUpictures = "com.belrefen.android.bwoupictures"; 
	public static final String EXTRA_BWOUpicturetitles = "com.belrefen.android.bwoupicturetitles"; 
	public static final String EXTRA_BWOUpicturewidths = "com.belrefen.android.bwoupicturewidths"; 
	public static final String EXTRA_BWOUpictureheights = "com.belrefen.android.bwoupictureheights"; 
	public static final String EXTRA_BWOUABOUT = "com.belrefen.android.bwouabout"; 
	public static final String EXTRA_BWOUpicturetags = "com.belrefen.android.bwoupicturetags"; 
	
	/**
	 * Runs the photo list request off the main thread; the list it returns replaces mBWOUseritems
	 * and rebuilds the grid adapter.
	 */
	private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<BWOUser>> {
		
		private String mUrl;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
		
		public FetchItemsTask(String url) {
			mUrl = url;
		}
		
		@Override
		protected ArrayList<BWOUser> doInBackground(Void... params) {
			// Before onAttach has run there is no context, so an empty list is returned and the
			// grid gets an empty adapter.
			if(mActivity == null) {
				return new ArrayList<BWOUser>();
			}

			uJoinedDate = new Date();
			ServerDate = sdf.format(uJoinedDate);
			ServerTime = stf.format(uJoinedDate);
			// This local RunUrl shadows the field; the builder encodes each value, giving
			// getOption=8, getUSERUN=<user id>, getFILETYPE=photo and getUSERJOINDATE=<timestamp>.
			String RunUrl = Uri.parse(mUrl).buildUpon()
				    .appendQueryParameter(GETOPTION, PARAMS_OPTION_8)
				    .appendQueryParameter(GETUSERUN, BWUStringID)
				    .appendQueryParameter(GETFILETYPE, MEDIA_TYPE_PHOTO)
				    .appendQueryParameter(GETUSERJOINDATE, ServerDate)
				    .build().toString();
            BWOUserLab.get(mActivity);
			// The lab emptied here is the same one whose selected flags the next menu action
			// counts.
			BWOUserLab.get(getActivity()).clearBWOUser();
			return new OUBWSearchFetchr().fetchItems(RunUrl);
			
		}
		@Override
        protected void onPostExecute(ArrayList<BWOUser> bwouseritems) { 

			mBWOUseritems = bwouseritems;
            // A null result leaves the grid with whatever adapter it already had.
            if(mBWOUseritems!= null) {
				BWOUserAdapter adapter = new BWOUserAdapter(mBWOUseritems);
				setupAdapter(adapter);
            }
        }
		
	}
	
	private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
		public BWOUserAdapter(ArrayList<BWOUser> bwouseritems) {
			// The resource id is 0 because getView inflates its own layout.
			super(getActivity(), 0, bwouseritems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// if we weren't given a view, inflate one
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.preference_item, null);
            }
            
			final ImageView selectedpreferenceimageView = 
          		  (ImageView)convertView.findViewById(R.id.preference_item_selected_imageView);
			
            // configure the view for this BWOUSER
            final BWOUser item = getItem(position);
            getposition = position;
            ImageView imageView = (ImageView) convertView.findViewById(R.id.preference_item_imageView);
            // The placeholder also wipes the picture a recycled cell showed for its previous item
            // until the new thumbnail arrives.
            imageView.setImageResource(R.drawable.ic_no_content_spaceman);
            // This grid has no video views, so nulls go to the downloader.
            VideoView videoView = null;
            CustomVideoController mediaController = null;
            CheckBox mprofilepictureCheckBox = (CheckBox)convertView.findViewById(R.id.preference_item_checkBox);
          	mprofilepictureCheckBox.setText("");
          	
    		// The listener is replaced before setChecked below, so a state change on a recycled
    		// cell updates the overlay and is stored against this item, not the one the cell
    		// showed before.
    		mprofilepictureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    				if (isChecked) {
    					selectedpreferenceimageView.setVisibility(View.VISIBLE);
    				} else {
    					selectedpreferenceimageView.setVisibility(View.INVISIBLE);
    				}
    				// The choice is stored on the lab's copy, found by id, because that is where
    				// the menu action reads it; an id not in the lab only changes the overlay.
    				BWOUser mUSERItem = BWOUserLab.get(mActivity).getBWOUser(item.getBWOUID());                                                 
    				if (mUSERItem != null) {
    					mUSERItem.setSelected(isChecked);
    				}
    			} //onCheckedChanged 
    		});//mprofilepictureCheckBox
    		mprofilepictureCheckBox.setChecked(item.getSelected()); // a recycled cell shows this item's choice
            // The media type, video URL, picture URL and size of this item travel with the
            // ImageView so the listener can decide how to show the result.
            mThumbnailThread.queueThumbnail(imageView, videoView, mediaController, 
           		 imageView, item.getBWOUmediatype(), item.getBWOUvideos(), 
           		 item.getBWOUpictures(), item.getBWOUpicturewidths(), 
           		 item.getBWOUpictureheights());
            
			return convertView;
        }

	}

	void setupAdapter(BWOUserAdapter adapter) {
		// Before onCreateView has run there is no grid; onCreateView calls this again once items
		// exist.
		if (getActivity()== null || mGridView == null) return;
		if( mBWOUseritems != null ) {
			mGridView.setAdapter(adapter);
		} else {
			mGridView.setAdapter(null);
		}
	}
	
	public void insertBWUser(BWUser bwuser) {
		
		// CreateTable is called before every write, and the row is keyed by the signed-in user's
		// BWUID.
		mRunDatabaseHelper.CreateTable(1);
	    mRunDatabaseHelper.insertOrupdateOrdeleteBWUserwBWUID(
				bwuser,
    			2,
    			BWUID 
    	);
	    
	}//insertBWUser
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	    // Kept so the fetch task and the menu handler can use the activity without calling
	    // getActivity.
	    mActivity = activity;
	    final SharedPreferences pictureUserPrefs = 
	    		PreferenceManager.getDefaultSharedPreferences(mActivity); 	
	    BWUStringID = pictureUserPrefs.getString("userName", null);
	    if ( BWUStringID != null) {
	    
		    if (BWUStringID.equals("")) {
		    	mIntent = new Intent (mActivity, UStartCrimeActivity.class) ; 
				startActivity(mIntent);
		    }
		    else {
		    	// The stored name must be in UUID form, or fromString throws
		    	// IllegalArgumentException.
		    	BWUID = UUID.fromString(BWUStringID);
		    	BWUserLab.get(mActivity);
		    	mBWUser = BWUserLab.get(mActivity)
					.getBWUser(BWUID);
			    if(mBWUser == null) {
			    	mIntent = new Intent (mActivity, UStartCrimeActivity.class); 
					startActivity(mIntent);
			    }
		    }
	    } else {
	    	mIntent = new Intent (mActivity, UStartCrimeActivity.class); 
			startActivity(mIntent);
	    }
	}//onAttach
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setHasOptionsMenu(true);
		// The fragment survives a configuration change with its items and thumbnail thread, and
		// onCreateView then binds the kept items to the new grid.
		setRetainInstance(true);
		BWOUserLab.get(mActivity);
		BWUserLab.get(mActivity);
	  	
    	// Looked up again here; it stays null when onAttach found no matching user.
    	mBWUser = BWUserLab.get(mActivity)
		.getBWUser(BWUID);

		mActivity.setTitle(R.string.user_preferences_photo_label);                                                                                                                                                                          
    	// getActionBar exists only from Honeycomb, which is why the lint check is suppressed.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        ActionBar actionBar = mActivity.getActionBar();
	        actionBar.setIcon(R.drawable.perm_group_personal_info);
	     } 

		mOUBWSearchFetchr = new OUBWSearchFetchr();
		mRunDatabaseHelper  = new RunDatabaseHelper(mActivity);
		// The fetch runs asynchronously and onPostExecute is delivered on the main thread after
		// onCreate returns, so the thumbnail thread below exists before getView first runs.
		updateItems();

		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		
    	mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>(){
    		public void onThumbnailDownloaded(ImageView imageView, 
    				Bitmap thumbnail, 
    				VideoView videoView, 
   				 CustomVideoController mediaController, 
   				String mediatype,
   				String videourl) {
  			 // Results that arrive while the fragment is not visible are dropped.
  			 if (isVisible()) {
  				 
  				// Only photos get a bitmap; any other media type hides the image view instead.
  				if (mediatype.equals(MEDIA_TYPE_PHOTO)) {  
	  				 imageView.setImageBitmap(thumbnail);
	  			 } else {
	  				imageView.setVisibility(View.INVISIBLE);
	  			 }
  				 
    		   }
    		}
    	});//Listener
    	mThumbnailThread.start();
    	mThumbnailThread.getLooper();

	} 
	
	public void updateItems() {
        new FetchItemsTask(ENDPOINT)
                .execute();
    }
    
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	  // The queue is cleared before the thread quits so no pending request is served after
	  // destruction.
	  mThumbnailThread.clearQueue();
	  mThumbnailThread.quit();
	 }
	
	@Override
	 public void onDestroyView() {
	  super.onDestroyView();
	  // Only the queue is cleared here, because a retained fragment keeps its thread while its
	  // views are rebuilt.
	  mThumbnailThread.clearQueue();
	 }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, 
	     Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_gridmedia, parent, false);
		mGridView = (GridView)v.findViewById(R.id.gridView);
		if (mBWOUseritems != null) setupAdapter(new BWOUserAdapter(mBWOUseritems)); // a retained fragment's new view

		return v;
	} //onCreateView
	
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bw_preference, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rValue=true;
        
        switch(item.getItemId()) {
        	case R.id.menu_item_next:
        		int countselectedpictures = 0;
        		// Every selected item in the lab is counted; each selected item with a usable
        		// picture path is copied into mBWUser, so the last one wins, but more than one
        		// selection is rejected below anyway.
        		for (int x= 0; x<BWOUserLab.get(mActivity).getBWOUsers().size(); x++) {
                    BWOUser bwouser = BWOUserLab.get(mActivity).getBWOUsers().get(x); 

                    if ( bwouser!= null && bwouser.getSelected()) {
                    	countselectedpictures = countselectedpictures+1;
                    	if (bwouser.getBWOUpictures() != null) {
                			// A path is accepted when it is longer than three characters and has
                			// both a slash and a dot, so "a/b.jpg" passes while "abc" and
                			// "pic.jpg" do not.
                			if (
                					bwouser.getBWOUpictures().length() > 3 &&
                        			bwouser.getBWOUpictures().indexOf("/") != -1 &&
                        			bwouser.getBWOUpictures().indexOf(".") != -1
                        			) { 
                			
		                        	mBWUser.setBWUprofilepictures(                   
		                        			bwouser.getBWOUpictures());
		                        			mBWUser.setBWUmidbw(                        
		                        			bwouser.getBWOUmidbw()); 
		                        	uPicture = mBWUser.getBWUprofilepictures(); 
		                        	uPicturemidbw = mBWUser.getBWUmidbw();

                			} else {
		                	
			                	// A selected item with an unusable path still counts toward the
			                	// total but leaves uPicture and uPicturemidbw unchanged.
			                	mActivity.setTitle(R.string.user_preferences_profilephoto_hint);
			                	
			                }
                			
                		}
                    }
        		}//for
        		
        		// With nothing selected the screen just closes without saving.
        		if (countselectedpictures == 0) {
        			
        			mActivity.finish();
        			break;
        			
        		} else if (countselectedpictures == 1) {

		        	// Exactly one selection saves only when a usable picture was copied, and the
		        	// save goes ahead if either value is non-empty.
		        	if (uPicture != null && uPicturemidbw != null) {
		        		
		        		if (!uPicture.equals("") || !uPicturemidbw.equals("")) {
		        		
			        	 // Any error from the server request is swallowed, so the local save below
			        	 // runs whether or not the server accepted the change.
			        	 try {
			        			uJoinedDate = new Date();
			              	    ServerDate = sdf.format(uJoinedDate);
			              	    ServerTime = stf.format(uJoinedDate);
			        			 RunUrl = Uri.parse(ENDPOINT).buildUpon()
			   		                  .appendQueryParameter(GETOPTION, PARAMS_OPTION_9)
			   		                  .appendQueryParameter(GETUSERUN, BWUStringID)
			   		                  .appendQueryParameter(GETUSERPROFPIC, uPicture)
			   		                  .appendQueryParameter(GETMEDIAMIDBW, uPicturemidbw)
			   		                  .appendQueryParameter(GETUSERJOINDATE, ServerDate)
			   		                  .build().toString(); 

						             mOUBWSearchFetchr
							  	        .runUrl(RunUrl);
			        			}catch (ClientProtocolException e) {
			        			}catch (IOException e) {
			        			}catch (Exception e) {
			        			}
			        	 try { 
			        		insertBWUser(
			        				mBWUser 
			        			);		  			        		   
			        	} catch (Exception e) {
			            }   
		        		}
			        } else {
		        		// One selection without a usable picture gets the error title, and the
		        		// screen still closes below.
		        		mActivity.setTitle(R.string.user_error_photo_number_hint);
		        	}
		        	
		        	mActivity.finish();
        		} else {
        			// With two or more selections the error title is shown and the screen stays
        			// open so the user can untick items.
        			mActivity.setTitle(R.string.user_error_photo_number_hint);
        		}//else if (countselectedpictures > 1)
        		break;
	        default:
            rValue = super.onOptionsItemSelected(item);
        }

        return rValue;
    }//onOptionsItemSelected

	
}
