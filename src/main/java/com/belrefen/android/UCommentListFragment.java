/*
 * Shows the comments on one media item of another user and lets the signed-in user add one.
 * onAttach finds the signed-in user from the "userName" preference. onCreate picks the media owner
 * from BWOUserLab by a stored index, then starts FetchItemsTask, which loads the comments (option
 * 6) off the main thread and swaps in a new adapter. The send button appends the comment to the
 * list on screen, then sends it to the endpoint with option 7. Each row queues its profile picture
 * on a ThumbnailDownloader thread that runs from onCreate to onDestroy.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

//displays and adds comments on another user's media
public class UCommentListFragment extends VisibleListFragment {
	public static final String TAG = "UCommentListFragment";
	private ListView lview;
	private Drawable drawable;
	private View containerView;
	private EditText sendcommenteditText;
	private String uComment;
	private Date uJoinedDate = new Date();
	/**
	 * sdf gives date and time, stf only the HH:mm:ss part of the same Date. Both strings start at
	 * construction time and are recomputed on each send.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);
//6 get all comments
//7 send a user comment
	private static final String GETOPTION = "getOption";
	/**
	 * Values of the getOption parameter: 6 asks the endpoint for the comment list, 7 writes one
	 * comment.
	 */
	private static final String PARAMS_OPTION_6 = "6";
	private static final String PARAMS_OPTION_7 = "7";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERPROFPIC = "getUSERPROFPIC";
	private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";
	private static final String GETMEDIAMIDBW = "getMEDIAMIDBW";
	private static final String GETUCOMMENT = "getUComment";
	private static final String GETUCOMMENTDATE = "getUCommentDate";
	private static final String GETUCOMMENTTIME = "getUCommentTime";
	private static String ENDPOINT="https://app.example/belrefen/MANAGEmsgsAcomments.php";	
	/**
	 * Static, so this and the other static fields are shared by every instance of the fragment,
	 * not held per screen.
	 */
	private static String mediaindex;
	private BWOUser mBWOUser;
	private BWUser mBWUser;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	public static final String EXTRA_BWOUSERNAME="com.belrefen.android.bwousername";
	private static String BWOUSERNAME="";
	public static final String EXTRA_BWUStringID="com.belrefen.android.bwustringid";
	private String BWUStringID;
	public static final String EXTRA_BWOUStringID="com.belrefen.android.bwoustringid";
	private static String BWOUStringID;
	public static final String EXTRA_BWUID="com.belrefen.android.bwuid";
	private UUID BWUID;	
	public static final String EXTRA_BWOUID="com.belrefen.android.bwouid";
	private static UUID BWOUID;
	public static final String EXTRA_BWOUpictures="com.belrefen.android.bwoupictures";
	private static String BWOUpictures="";
	public static final String EXTRA_BWOUpicturetitles="com.belrefen.android.bwoupicturetitles";
	private String BWUSERNAME="";
	private String BWUpictures="";
	private ArrayList<BWOUser> mBWOUseritems;
	/**
	 * updateItems and onPostExecute pass listadapter to setListAdapter, and the send button
	 * notifies it. onCreateView sets containeroflistadapter directly on lview. Each adapter wraps
	 * whatever mUComment list is current when it is made.
	 */
	private UCommentAdapter listadapter,containeroflistadapter;
	private ArrayList<UComment> mUComment;
	private ArrayList<UComment> mUCommentitems;
	private UComment commentitem;
	private ThumbnailDownloader<ImageView>mThumbnailThread;
	private String RunUrl;
	private TextView otheruserdisplaynametextView,commenttextView,commentdatetextView;
	private Activity mActivity;
	private Button sendcommentButton;
	private Intent mIntent;
	private String MEDIA_TYPE_PHOTO="photo";
	private String MEDIA_TYPE_VIDEO="video";
	private String MEDIA_TYPE_AUDIO="audio";
	private String MEDIA_TYPE_TEXT="text";
	/**
	 * Sizes are kept as strings for the thumbnail queue. getView overwrites them from the
	 * placeholder's size, and the new values carry over to later rows.
	 */
	private String thumbnailpicturewidth="300";
	private String thumbnailpictureheight="300";

	@Override
	public void onAttach(Activity a){
		super.onAttach(a);
		mActivity=a;
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).
				getString("userName", null);	
		if(BWUStringID!=null){
			if(BWUStringID.equals("")){
				mIntent = new Intent(mActivity,UStartCrimeActivity.class);
				startActivity(mIntent);
			}
			else{
				BWUID=UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				if(mBWUser==null){
					mIntent = new Intent(mActivity,UStartCrimeActivity.class);
					startActivity(mIntent);
				}
			}
		}
		else{
			mIntent = new Intent(mActivity,UStartCrimeActivity.class);
			startActivity(mIntent);			
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		UCommentLab.get(mActivity);
		mUComment = UCommentLab.get(mActivity).getUComment();
		mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
		mOUBWSearchFetchr=new OUBWSearchFetchr();
		
		mActivity.setTitle(R.string.user_listmedia_comment);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mActivity.getActionBar().setIcon(R.drawable.ic_menu_start_conversation);	    	
	    }		
		// The stored index selects which entry of BWOUserLab's list owns the commented media.
		// mBWOUser stays null if the list or the index is missing, and Integer.parseInt throws on
		// a non-numeric index.
		mediaindex = PreferenceManager.getDefaultSharedPreferences(mActivity).
				getString("mediabwouserindex",null);

		BWOUserLab.get(mActivity);
		mBWOUseritems = BWOUserLab.get(mActivity).getBWOUsers();
		if(mBWOUseritems!=null && mediaindex!=null){
			mBWOUser=mBWOUseritems.get(Integer.parseInt(mediaindex));	
		}
		updateItems();		
		// Because the instance is retained, onCreate and onDestroy do not run again on a
		// configuration change. So the fetch and the thumbnail thread are made once per fragment,
		// while the views are rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The Handler is created on the thread running onCreate. In the listener, a photo replaces
		// the row picture and any other media type hides the ImageView; getView here always queues
		// MEDIA_TYPE_PHOTO.
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,VideoView video,
					CustomVideoController videoController,String mediatype,String videourl) {
				if(mediatype.equals(MEDIA_TYPE_PHOTO)){
					imageView.setImageBitmap(thumbnail);	
				}
				else{
					imageView.setVisibility(View.INVISIBLE);	    						
				}
			}
		});
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
	}
	
	public void updateItems() {
		// The fetch clears and refills UCommentLab off the main thread, so the screen shows a list
		// of its own until onPostExecute hands over the fetched one.
		mUComment = new ArrayList<UComment>();
		listadapter = new UCommentAdapter(mUComment);
		setListAdapter(listadapter);
		// The task reads mBWOUser for the media id, so onCreate must set it before calling
		// updateItems.
		new FetchItemsTask(ENDPOINT).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only queued requests are dropped, since their ImageViews belong to the view being
		// destroyed; onDestroy also quits the thread.
		mThumbnailThread.clearQueue();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
        // The layout must contain a ListView with the id android.R.id.list, which ListFragment
        // looks up, as well as the send box and the send button.
        containerView = inflater.inflate(R.layout.fragment_messagelist, parent,false);
        lview = (ListView) containerView.findViewById(android.R.id.list);
        
        sendcommenteditText = (EditText) containerView.findViewById(R.id.user_messages_send_editText);
        sendcommenteditText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable c) {
                // uComment is only overwritten by non-empty text, so deleting everything in the
                // box keeps the last typed text.
                if(c!=null){
    				if (c.toString().length() > 0) {
    					uComment=c.toString();
    				}	
                }                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
             }
        });
        
        sendcommentButton= (Button) containerView.findViewById(R.id.user_messages_send_Button);
        sendcommentButton.setEnabled(true);
        sendcommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(uComment!=null && !uComment.equals("")){
                    // Clearing the box fires afterTextChanged with empty text, which the watcher
                    // ignores, so uComment still holds the text to send. For example, typing "hi"
                    // and pressing send clears the box and sends "hi".
                    sendcommenteditText.setText("");
                	UCommentLab.get(mActivity);
    				try {	
    					commentitem = new UComment();		
    					// Both the signed-in user and the media owner are needed. If either is
    					// missing, nothing is added and the login screen opens.
    					if (mBWUser != null && mBWOUser!=null){
        					uJoinedDate = new Date();
        					ServerDate = sdf.format(uJoinedDate);
        					ServerTime = stf.format(uJoinedDate);
        					commentitem.setUCommentUserName(BWUStringID);
        					commentitem.setUCommentDisplayName(mBWUser.getBWUserName());
        					commentitem.setUCommentProfilePicture(mBWUser.getBWUprofilepictures());
        					commentitem.setUComment(uComment);
        					commentitem.setUCommentDate(ServerDate);
        					commentitem.setUCommentTime(ServerTime);
	    					// the list on screen
	    					mUComment.add(commentitem);
	    					if(listadapter!=null){
	    						listadapter.notifyDataSetChanged();
	    					}

							// Every exception from building or sending the URL is swallowed. The
							// comment added above stays on screen either way, and uComment is
							// reset only when runUrl returns normally.
							try{
								//Connect and write the new comment to the server
								uJoinedDate = new Date();
								sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								ServerDate = sdf.format(uJoinedDate);
								stf = new SimpleDateFormat("HH:mm:ss");
								ServerTime = stf.format(uJoinedDate);
								// appendQueryParameter encodes each value. GETUSERJOINDATE carries
								// the same timestamp as the comment date.
								RunUrl=Uri
										.parse(ENDPOINT)
										.buildUpon()
										.appendQueryParameter(GETOPTION,PARAMS_OPTION_7)
										.appendQueryParameter(GETUSERUN, BWUStringID)		
										.appendQueryParameter(GETUSERPROFPIC, mBWUser.getBWUprofilepictures())
										.appendQueryParameter(GETUSERDISPLAYNAME, mBWUser.getBWUserName())
										.appendQueryParameter(GETMEDIAMIDBW, mBWOUser.getBWOUmidbw())
										.appendQueryParameter(GETUCOMMENT, uComment)
										.appendQueryParameter(GETUCOMMENTDATE, ServerDate)
										.appendQueryParameter(GETUCOMMENTTIME, ServerTime)
										.appendQueryParameter(GETUSERJOINDATE, ServerDate)
										.build()
										.toString();											
								mOUBWSearchFetchr.runUrl(RunUrl);
								// sent: an empty box must not send it again
								uComment = null;
								}
								catch(ClientProtocolException ex){
								}
								catch(IOException e){								
								}
								catch(Exception e){									
								}	    						
    					}	
    					else{
    				       mIntent = new Intent(mActivity,ULoginCrimeActivity.class);
    				       startActivity(mIntent); 
    					}
    				}
    				catch(IndexOutOfBoundsException e){								
    				}
            	}
            }
        }); 
                
		// At this point it wraps the same list object as listadapter, so a comment added by the
		// send button also lands in this list.
		containeroflistadapter = new UCommentAdapter(mUComment);
		lview.setAdapter(containeroflistadapter);      
		
	    return containerView;
	} 
	
	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
	}	
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_comment, menu);
	}
	
   	@Override	    
    public boolean onOptionsItemSelected(MenuItem item) {
		// The close item finishes the hosting activity and reports the item as handled. Any other
		// id gets the default handling.
		boolean isitselected=false;
        switch (item.getItemId()) {
            case R.id.menu_item_close:  
                mActivity.finish();
         	    isitselected = true;
    		    break; 
            default:
         	   isitselected=super.onOptionsItemSelected(item);
        }
        return isitselected;
    }
	    
	private class UCommentAdapter extends ArrayAdapter<UComment> {
		public UCommentAdapter(ArrayList<UComment> UComment) {
			super(getActivity(), 0, UComment);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mActivity.
						getLayoutInflater().inflate(R.layout.list_item_msg,null);
			}
			UComment c = getItem(position);
			otheruserdisplaynametextView =
				(TextView) convertView.findViewById(R.id.msg_ousername_textView);
			otheruserdisplaynametextView.setText(c.getUCommentDisplayName());
		    ImageView imageView = (ImageView) convertView.findViewById(R.id.msg_profilepic_imageView);
		    // The placeholder is set on every bind, so a recycled row never keeps the previous
		    // comment's picture while its own download is pending.
		    imageView.setImageResource(R.drawable.ic_no_content_spaceman);
			commenttextView =
					(TextView) convertView.findViewById(R.id.msg_lastmessage_textView);
			commenttextView.setText(c.getUComment());
			commentdatetextView =
					(TextView) convertView.findViewById(R.id.msg_lastmessagedate_textView);
			commentdatetextView.setText(c.getUCommentDate());
		    VideoView videoView = new VideoView(getActivity());
		    CustomVideoController videoController = new CustomVideoController(getActivity(),getActivity());

		    // The sizes come from the placeholder just set. Intrinsic sizes are checked second, so
		    // they win over minimum sizes, and values of zero or less keep the previous setting.
		    // For a placeholder 96 pixels wide, thumbnailpicturewidth becomes "96".
		    drawable = (BitmapDrawable) imageView.getDrawable();	
			if(drawable!=null){
				if(drawable.getMinimumWidth() > 0)thumbnailpicturewidth=String.valueOf(drawable.getMinimumWidth());
				if(drawable.getIntrinsicWidth() > 0)thumbnailpicturewidth=String.valueOf(drawable.getIntrinsicWidth());
				if(drawable.getMinimumHeight() > 0)thumbnailpictureheight=String.valueOf(drawable.getMinimumHeight());
				if(drawable.getIntrinsicHeight() > 0)thumbnailpictureheight=String.valueOf(drawable.getIntrinsicHeight());
			}
			//the signed in user's own comments show the locally held profile bitmap
			if(c!=null && c.getUCommentUserName()!=null && c.getUCommentUserName().equals(BWUStringID)
					&& mBWUser!=null && mBWUser.getBWUprofilepicturesbitmaps()!=null){
				Bitmap profileBitmap=mBWUser.getBWUprofilepicturesbitmaps();
				// The local bitmap is resized to the placeholder's size before it is shown. The
				// row is still queued below, so a downloaded picture can replace it when it
				// arrives.
				profileBitmap.setWidth(Integer.parseInt(thumbnailpicturewidth));
				profileBitmap.setHeight(Integer.parseInt(thumbnailpictureheight));
				imageView.setImageBitmap(mBWUser.getBWUprofilepicturesbitmaps());
			}
			mThumbnailThread.queueThumbnail(imageView,videoView,videoController,imageView,
				MEDIA_TYPE_PHOTO,
				c.getUCommentProfilePicture(),
				c.getUCommentProfilePicture(),
				thumbnailpicturewidth,
				thumbnailpictureheight);
			return convertView;
		}
	}

	private class FetchItemsTask extends AsyncTask<Void,Void,ArrayList<UComment>> {
		private String mUrl;
		private FetchItemsTask(String url) {
			mUrl=url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<UComment> doInBackground(Void... params) {
			// With no activity attached, an empty list is returned, and onPostExecute stores it.
			Activity activity = mActivity;
			if (activity == null)
				return new ArrayList<UComment>();		
			String RunUrl=Uri
					.parse(mUrl)
					.buildUpon()
					.appendQueryParameter(GETOPTION,PARAMS_OPTION_6)
					.appendQueryParameter(GETUSERUN, BWUStringID)
					.appendQueryParameter(GETMEDIAMIDBW, mBWOUser.getBWOUmidbw())
					.build()
					.toString();		
			UCommentLab.get(mActivity);
			UCommentLab.get(mActivity).clearUComment();
			return new OUBWSearchFetchr().fetchCommentItems(RunUrl);
		}
		@Override
		protected void onPostExecute(ArrayList<UComment> commentitems) {
			// Runs on the main thread. The fetched list becomes mUComment and its adapter becomes
			// listadapter, so comments sent later are appended to the fetched list and refresh the
			// adapter on screen.
			mUCommentitems = commentitems;
			if (getActivity() == null) return; // none once the screen is left
			UCommentAdapter adapter =new UCommentAdapter(mUCommentitems);
			setListAdapter(adapter);
			mUComment = mUCommentitems;
			listadapter = adapter;
		}
		
	}
	
}
