/*
 * Shows one other user's page inside a pager: newInstance puts the user's ID in the fragment
 * arguments, onCreate looks that user up in BWOUserLab, and onCreateView fills the text and wires
 * three buttons. Before that, onAttach reads the stored "userName" preference and starts
 * UStartCrimeActivity when no signed-in user can be resolved. Reject and accept both ask the
 * hosting OUBWPagerActivitySTORE for the next page, while info opens OUBWTabActivity with the
 * user's details as extras. setupAdapter fills the grid from mBWOUseritems, and each grid cell
 * starts a DownloadImageTask that fetches and downsamples a picture off the main thread.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class OUBWPagerFragmentSTORE extends Fragment {

	GridView mGridView;	
	/**
	 * Backing list for the grid adapter; when it is null, setupAdapter clears the grid instead.
	 */
	private ArrayList<BWOUser> mBWOUseritems;	
	private String BWUStringID;
	private UUID BWUID;	
	/**
	 * Intent and argument keys; EXTRA_BWOUID is also the key that newInstance writes and onCreate
	 * reads back.
	 */
	public static final String EXTRA_BWOUID =
		    "com.belrefen.android.bwouid";
	public static final String EXTRA_BWOUSERNAME =
		    "com.belrefen.android.bwouname";
	public static final String EXTRA_BWOUpictures =
		    "com.belrefen.android.bwoupictures";
	public static final String EXTRA_BWOUpicturewidths =
		    "com.belrefen.android.bwoupicturewidths";
	public static final String EXTRA_BWOUpictureheights =
		    "com.belrefen.android.bwoupictureheights";
	public static final String EXTRA_BWOUpicturetags =
		    "com.belrefen.android.bwoupicturetags";
	public static final String EXTRA_BWOUABOUT =
		    "com.belrefen.android.bwouabout";			
	private static final String TAG = "OUBWPagerFragmentSTORE";	
    private UUID BWOUSID;	
	/**
	 * Signed-in user resolved in onAttach; it stays null when the stored ID has no match in
	 * BWUserLab.
	 */
	private BWUser mBWUser;    
    private BWOUser mBWOUser;
    /**
     * Kept from onAttach so that onCreateView can build intents with it.
     */
    private Activity mActivity;
    private Intent mIntent;

    private ImageButton mOUInfoButton; 
    private ImageButton mOURejectButton;
    private ImageButton mOUAcceptButton;

    private TextView     mBWOUNameTextView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;	        
		// The preference holds the signed-in user's UUID as text. A null value (never stored) and
		// an empty string both count as signed out and lead to UStartCrimeActivity.
		BWUStringID = android.preference.PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("userName", null);		
		if (BWUStringID != null) {	
			if (BWUStringID.equals("")) {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			} 
			else {	
				// Any text that is not in UUID form makes UUID.fromString throw
				// IllegalArgumentException here.
				BWUID = UUID.fromString(BWUStringID);	
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				// A well-formed ID with no matching user in BWUserLab is treated like being signed
				// out.
				if(mBWUser==null) {
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);				
					startActivity(mIntent);					
				}
			}	
		}	
		else   {	
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);				
			startActivity(mIntent);
		}	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);			
		// A retained instance keeps its fields across configuration changes, so the lookup below
		// does not repeat on rotation.
		setRetainInstance(true);
		// The user shown is the page's own, from its arguments under EXTRA_BWOUID. An unknown ID
		// leaves mBWOUser null, which onCreateView checks.
		UUID BWOUSID = (UUID)getArguments().getSerializable(OUBWPagerFragmentSTORE.EXTRA_BWOUID);
		mBWOUser=BWOUserLab.get(getActivity()).
				getBWOUser(BWOUSID);        
	}	
	
       /**
        * Only the ID goes into the arguments, so the fragment can rebuild its state when the
        * system recreates it from them.
        */
       public static OUBWPagerFragmentSTORE newInstance(UUID bwouid, ArrayList<BWOUser> mbwousers) {       	 
       	OUBWPagerFragmentSTORE fragment = new OUBWPagerFragmentSTORE();
       	Bundle args = new Bundle();
       	args.putSerializable(EXTRA_BWOUID, bwouid);
       	fragment.setArguments(args);
            return fragment;
            
		}	

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup parent, Bundle savedInstanceState) {        	
        	View v = inflater.inflate(R.layout.fragment_oubwpager, parent, false);			
			mGridView = (GridView)v.findViewById(R.id.gridView);		
	        mBWOUNameTextView = 		
	                (TextView)v.findViewById(R.id.ou_name);
	        // The view is still built and returned after starting the list screen, so the buttons
	        // below are wired in both branches.
	        if(mBWOUser==null) {
	            mIntent = new Intent(mActivity, OUBWListActivity.class);	
	            startActivity(mIntent);
	          }
	          else {
	        	  // The view found as ou_name shows the user's about text from getBWOUAbout, not
	        	  // the user name.
	        	  mBWOUNameTextView.setText(mBWOUser.getBWOUAbout());
	          }
	        mOURejectButton = (ImageButton)v.findViewById(R.id.ou_reject);
	        mOURejectButton.setEnabled(true);
	        // The cast requires the host activity to be OUBWPagerActivitySTORE; any other host
	        // throws ClassCastException on click.
	        mOURejectButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	((OUBWPagerActivitySTORE)getActivity()).next_fragment();
	            }
	        });	    	   
	        mOUInfoButton = (ImageButton)v.findViewById(R.id.ou_info);
	        mOUInfoButton.setEnabled(true);
	        mOUInfoButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent i= new Intent(getActivity(),OUBWTabActivity.class);	
	                // the extras the media lists give the profile screen
	                i.putExtra(OUBWTabActivity.EXTRA_BWOUID, String.valueOf(mBWOUser.getBWOUID()));
	                i.putExtra(OUBWTabActivity.EXTRA_BWOUStringID, mBWOUser.getBWOUStringID());
	                i.putExtra(OUBWTabActivity.EXTRA_BWOUSERNAME, mBWOUser.getBWOUserName());
	                i.putExtra(OUBWTabActivity.EXTRA_BWOUpictures, mBWOUser.getBWOUpictures());
	                startActivity(i);
	            }
	        });	    	   
	        mOUAcceptButton = (ImageButton)v.findViewById(R.id.ou_accept);
	        mOUAcceptButton.setEnabled(true);
	        // Accept does the same as reject here: both only advance the pager.
	        mOUAcceptButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	((OUBWPagerActivitySTORE)getActivity()).next_fragment();
	            }
	        });	
        	return v;}
	        
		void setupAdapter() {				
		      // Returns early when the fragment is detached or its view does not exist yet,
		      // because the adapter needs both the activity context and the grid.
		      if (getActivity() == null || mGridView == null) return;
		      if (mBWOUseritems != null) {
		        mGridView.setAdapter(new GalleryItemAdapter(mBWOUseritems));
		      } else {
		        mGridView.setAdapter(null);
		      }
		    }
			
		    /**
		     * Passes resource 0 because getView inflates gallery_item itself, so the adapter's
		     * default view creation is never reached.
		     */
		    private class GalleryItemAdapter extends ArrayAdapter<BWOUser> {
		        public GalleryItemAdapter(ArrayList<BWOUser> items) {
		          super(getActivity(), 0, items);
		        }
				@Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		          // If we weren't given a view, inflate one
		          if (convertView == null) {
		            convertView = getActivity().getLayoutInflater()
		              .inflate(R.layout.gallery_item, parent, false);
		          }
		          // Configure the view for this item
		          BWOUser item = getItem(position);
		          ImageView imageView = (ImageView)convertView.findViewById(R.id.gallery_item_imageView);

		          // A new task starts every time a cell is bound, including recycled views.
		          // Whichever task finishes last sets that ImageView.
		          DownloadImageTask task = new DownloadImageTask(imageView);				
		          task.execute("https://pictures.example/app1/web/images/pictures/photo-1.jpg");		

		         return convertView;		
		        }
		    }
		    
			/**
			 * Only urls[0] is used. The result is the decoded Bitmap, or null when the request or
			 * decoding fails.
			 */
			private class DownloadImageTask extends AsyncTask<String, Bitmap, Bitmap> {
				ImageView bmImage;

				public DownloadImageTask(ImageView bmImage) {
					this.bmImage = bmImage;
				}

				@Override
				protected Bitmap doInBackground(String... urls) {
					String urldisplay = urls[0];
					Bitmap decodedBitmap = null;
				    HttpClient client = new DefaultHttpClient();
				    HttpGet request = new HttpGet(urldisplay);

				    try {
				        HttpResponse response;

				        response = client.execute(request);
				        HttpEntity entity = response.getEntity();
				        // Buffering the whole body gives a stream that supports reset(), which the
				        // second decode pass depends on.
				        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
				        InputStream in = bufferedEntity.getContent();
				        // First decode with inJustDecodeBounds=true to check dimensions					  
				        final BitmapFactory.Options options= new BitmapFactory.Options();
				        options.inJustDecodeBounds = true;				
				        BitmapFactory.decodeStream(in, null, options);
			            // inSampleSize N makes the decoder keep every Nth pixel in each direction,
			            // so N = 4 turns a 480x640 picture into 120x160. The value is chosen
			            // against a 48 by 64 target.
			            options.inSampleSize = ThumbnailDownloader.calculateInSampleSize(options, 
                                48, 64);			        
				        // Rewinds the stream to its start, because the bounds-only pass has
				        // already read through it.
				        in.reset();
				        options.inJustDecodeBounds = false;
				        decodedBitmap = BitmapFactory.decodeStream(in, null, options);		
				    } catch (ClientProtocolException e) {
				        e.printStackTrace();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }				
					return decodedBitmap;
				}

				@Override
			    protected void onPostExecute(Bitmap result) {
			        // Runs on the main thread; a null result leaves the ImageView with no image.
			        bmImage.setImageBitmap(result);
			    }				
			}
		    
		    @Override
		    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		        super.onCreateOptionsMenu(menu, inflater);
		        // This callback only runs because onCreate called setHasOptionsMenu(true).
		        inflater.inflate(R.menu.menu_bw_fragment, menu);
		    }

		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Search, profile and logout all start OUBWListActivity, while messages and
		        // preferences open their own screens. Unknown item IDs fall through to the
		        // superclass, which reports them as not handled.
		        switch (item.getItemId()) {
		            case R.id.menu_item_search:
		                Intent j = new Intent(getActivity(), OUBWListActivity.class);
		                startActivity(j);
		                return true;		     		     

		        case R.id.menu_item_messages:
		            Intent k = new Intent(getActivity(), UMessageListActivity.class);
		            startActivity(k);
		            return true;
		            
		        case R.id.menu_item_profile:
		            Intent i = new Intent(getActivity(), OUBWListActivity.class);
		            startActivity(i);
		            return true;
		            
		        case R.id.menu_item_preferences:
		            Intent l = new Intent(getActivity(), UPreferenceCrimeActivitySTORE.class);
		            startActivity(l);
		            return true;

		        case R.id.menu_item_logout:
		            Intent m = new Intent(getActivity(), OUBWListActivity.class);
		            startActivity(m);
		            return true;		            
		        default:
		            return super.onOptionsItemSelected(item);
		        }
		    }}
