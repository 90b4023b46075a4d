/*
 * Shows the signed-in user's conversations as a list and opens one when it is tapped. onAttach
 * checks the stored user id and opens the start screen if it is empty, missing or unknown.
 * onCreate starts a background fetch of conversation summaries and a thumbnail thread. When the
 * fetch returns, the list adapter is set, each row queues the other participant's picture, and a
 * per-conversation count summary is saved to preferences. A tap splits the chosen conversation's
 * joined fields into UMessage objects, stores them in UMessageLab and starts UMessageListActivity.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.UUID;

public class UMessageCrimeFragment extends VisibleListFragment {
	
	private static final String TAG = "UMessageCrimeFragment";
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private static String ENDPOINT = "https://api.example/messages/MANAGEmsgsAcomments.php";
	/**
	 * updateItems sends PARAMS_OPTION under the GETOPTION query name and the user's id under
	 * GETUSERUN.
	 */
	private static final String PARAMS_OPTION = "3";
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	
	public static final String EXTRA_BWUID = "com.belrefen.android.bwuid";
	public static final String EXTRA_BWUStringID = "com.belrefen.android.bwustringid";
	/**
	 * PREF_LAST_MESSAGE receives the summary built in onPostExecute. PREF_COUNT_NEW_MESSAGE is
	 * read in onAttach and written back as 0 when a row is tapped.
	 */
	public static final String PREF_LAST_MESSAGE = "lastMessage";
	public static final String PREF_COUNT_NEW_MESSAGE = "countnewMessage";
	public static final String PREF_NEW_MESSAGE = "newMessage";
	public static final String PREF_COUNT_NEW_MESSAGETEST = "testcountnewMessage";
	private String BWOUSERNAME;
	private String BWUStringID;
	private String RunUrl;
	private BWUser mBWUser;
	/**
	 * Parsed from the "userName" preference in onAttach and used only to look up mBWUser; the raw
	 * string BWUStringID is what the fetch sends.
	 */
	private UUID BWUID;
	private Intent mIntent;
	private Activity mActivity;
	private Drawable drawable;
	
	private String UMessageOtherUserName;
	private String UMessageOtherDisplayName;
	private String UMessageOtherProfilePicture;
	private String UMessageUserName;
	private String UMessageDisplayName;
	private String UMessageProfilePicture;
	private String UMessage;
	private String UMessageDate;	
	private String UMessageTime;
	private String[] ArrUMessageUserName;
	private String[] ArrUMessageDisplayName;
	private String[] ArrUMessageProfilePicture;
	private String[] ArrUMessage;
	private String[] ArrUMessageDate;	
	private String[] ArrUMessageTime;	
	private ArrayList<UMessages> mUMessages;
	private ArrayList<UMessages> mUMessagesitems;
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private String MEDIA_TYPE_TEXT = "text";
	private String insertsep = "‡ﬂ";
	/**
	 * Joined fields from the server are split on insertsepBase64, one entry per message. In the
	 * saved summary it also separates conversations, while insertsep1Base64 separates a
	 * conversation's name from its count.
	 */
	private String insertsepBase64 = "4oCh76yC";
	private String insertsep1 = "‰";
	private String insertsep1Base64 = "4oCw";
	private TextView otheruserdisplaynametextView;
	private TextView messagelasttextView;
	private TextView messagelastdatetextView;
	/**
	 * Default thumbnail size sent with each download request. getView overwrites these shared
	 * fields, so a row whose drawable reports no size reuses the previous row's values.
	 */
	private String thumbnailpicturewidth = "300";
	private String thumbnailpictureheight = "300";
	/**
	 * Loaded once in onAttach, shown by onPrepareOptionsMenu and cleared by a row tap.
	 */
	private int countnewMessage = 0;
	private String newMessage;
	
	/**
	 * Runs before onCreate, so mActivity, the new-message count and the user id are already set
	 * when onCreate and the fetch task use them.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		
		countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(PREF_COUNT_NEW_MESSAGE, 0);
		
		newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(PREF_NEW_MESSAGE, null);
		
		// Holds the user's UUID in text form; it is parsed below and looked up in BWUserLab.
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null);
		
		// A null id, an empty id, or an id with no matching BWUser each start the start screen;
		// attaching itself still completes either way.
		if (BWUStringID != null)  {
			if (BWUStringID.equals("")) {
				// go to start screen
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);				
			}	else {
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				if (mBWUser == null) {
					// go to start screen
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);
					startActivity(mIntent);
				}
			}
		} else {
			// go to start screen
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
		}
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		
		mActivity.setTitle(R.string.user_messages_label);
		// getActionBar exists only from Honeycomb on; older devices keep the default icon.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) 
		{
			mActivity.getActionBar().setIcon(R.drawable.ic_dialog_email);
		}		
		
		//CREATE LIST
		mUMessages = UMessagesLab.get(mActivity).getUMessages();
		
		setHasOptionsMenu(true);
		
		//UPDATE IN BACKGROUND
		updateItems();
		
// ********************* MEDIA THUMBNAILS ********************* 
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		// The fetch started above sets the adapter in onPostExecute, which runs on the main thread
		// only after onCreate returns. That makes the thumbnail thread exist before getView can
		// queue requests to it.
		mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			// Photo rows get the downloaded bitmap. Any other media type makes the image view
			// INVISIBLE, which keeps its layout space.
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail, VideoView videoview, CustomVideoController mediacontroller, String mediatype, String videourl) {
				
				if (mediatype.equals(MEDIA_TYPE_PHOTO))
				{
					imageView.setImageBitmap(thumbnail);
				}                
                else
                {
                	// Hide the image for media that is not a photo
                    imageView.setVisibility(View.INVISIBLE);
                }
			}
		});
		// Started here and quit in onDestroy; onDestroyView only clears its queue.
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
		
	}
	
	/**
	 * Builds a new FetchItemsTask on every call, because an AsyncTask instance can be executed
	 * only once.
	 */
	public void updateItems() {
		new FetchItemsTask(ENDPOINT).execute();
	}

	//ASYNC TASK
	private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<UMessages>>
	{
		private String mUrl;
		
		private FetchItemsTask(String url) {
		mUrl = url;
		}
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<UMessages> doInBackground(Void ... params) 
		{
			//activity not attached yet
			Activity activity = mActivity;
			if (activity == null) 
			{
				return new ArrayList<UMessages>();
			}				

			//CALL WEB SERVICE
			String RunUrl = Uri.parse(mUrl).buildUpon()
					.appendQueryParameter(GETOPTION, PARAMS_OPTION)
					.appendQueryParameter(GETUSERUN, BWUStringID)
					.build().toString();
            
            //CLEAR MESSAGES
    		UMessagesLab.get(mActivity);
    		// The shared conversation store is emptied on the background thread before fetching.
    		// The fetched list is then returned and shown directly rather than read back from
    		// UMessagesLab.
    		UMessagesLab.get(mActivity).clearUMessages();
			
			// Sends ENDPOINT with both query parameters appended, for example
			// ?getOption=3&getUSERUN=<user id>; appendQueryParameter encodes each value.
			return new OUBWSearchFetchr().fetchMessageItems(RunUrl);
		}
		
		//CREATE LIST FROM ARRAY
		protected void onPostExecute(ArrayList<UMessages> messagesitems)
		{
			// Runs on the main thread with the fetched list, which is kept in a field for later
			// use.
			mUMessagesitems = messagesitems;
          
			//CUSTOMIZE, CREATE AND SET THE FRAGMENT'S ADAPTER
			//DISPLAY ITEMS
		 	if (getActivity() != null) { // none once the screen is left
		 	// Rows follow the order of the fetched list; onListItemClick reads items back from
		 	// this adapter by position.
		 	UMessagesAdapter adapter = new UMessagesAdapter (mUMessagesitems);
		 	setListAdapter(adapter);
		 	}
			
		 	//BUILD SUMMARY OF MESSAGE COUNTS PER CONVERSATION
		 	String setlastmessage = "";
			// A null result saves nothing and leaves the previous summary in place. An empty list
			// saves "NONE". The write uses commit, which is synchronous.
			if (mUMessagesitems != null)
			{
				if (mUMessagesitems.size() > 0)
				{
				 	for (int countmsgitems = 0; countmsgitems < mUMessagesitems.size(); countmsgitems++)
				 	{		
						UMessages messageitems = mUMessagesitems.get(countmsgitems);
						if (messageitems != null && messageitems.getUMessagesOtherDisplayName() != null && messageitems.getUMessagesDates() != null)
						{
							if (countmsgitems == 0)
							{
								// Each entry is the display name, then insertsep1Base64, then the
								// separator count of that conversation's dates, with entries
								// joined by insertsepBase64. For example, Ann with two separators
								// and Bo with none give Ann,sep1,2,sep,Bo,sep1,0. Items with a
								// null name or null dates are skipped.
								setlastmessage = messageitems.getUMessagesOtherDisplayName() + insertsep1Base64 + countSubstrOccurrence(messageitems.getUMessagesDates(), insertsepBase64);
							}	else {
								setlastmessage = setlastmessage +  insertsepBase64 + messageitems.getUMessagesOtherDisplayName() + insertsep1Base64 + countSubstrOccurrence(messageitems.getUMessagesDates(), insertsepBase64);
							}
						}
					}
				} else {
					setlastmessage = "NONE";
				}
				//Save the last Message Received
				PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(PREF_LAST_MESSAGE, setlastmessage).commit();
			}
	        
		}
		
	}		
	
	
	@Override
	public void onDestroy() {
		
		// The queue is cleared before the thread is quit, so pending requests for destroyed rows
		// are dropped.
		super.onDestroy();
		//CLEANUP
		mThumbnailThread.clearQueue();
		mThumbnailThread.quit();
	}
	
	@Override
	public void onDestroyView() {
		// The views are gone but the fragment may come back, so only pending thumbnail requests
		// are dropped and the thread keeps running.
		super.onDestroyView();
		//CLEANUP
		mThumbnailThread.clearQueue();
	}	


	
	//CUSTOMIZE THE ARRAY ADAPTER
	private class UMessagesAdapter extends ArrayAdapter<UMessages> 
	{		
		/**
		 * The resource id 0 is never used because getView inflates list_item_msg itself.
		 */
		public UMessagesAdapter(ArrayList<UMessages> umessages)
		{
			super(getActivity(), 0, umessages);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			//If we are not given a view, inflate one
			if (convertView == null)
			{
				// Inflating with a null parent ignores the list's layout params. Recycled rows
				// skip this step and have every field reset below.
				convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_msg, null);
			}

			//CONFIGURE THE VIEW FOR THIS CONVERSATION
			UMessages c = getItem(position);
			
			otheruserdisplaynametextView = (TextView)convertView.findViewById(R.id.msg_ousername_textView);
			otheruserdisplaynametextView.setText(c.getUMessagesOtherDisplayName());
			// An empty display name shows a hint string in its place.
			if (c != null && c.getUMessagesOtherDisplayName() != null && c.getUMessagesOtherDisplayName().equals(""))
			{
				otheruserdisplaynametextView.setText(R.string.user_search_empty_hint);
			}

			ImageView imageView = (ImageView)convertView.findViewById(R.id.msg_profilepic_imageView);
            // The placeholder is reset each time so a recycled row does not keep showing the
            // previous conversation's picture while the new one downloads.
            imageView.setImageResource(R.drawable.ic_no_content_spaceman);
            
			messagelasttextView = (TextView)convertView.findViewById(R.id.msg_lastmessage_textView);
			messagelasttextView.setText(c.getUMessagesLast());
				
			messagelastdatetextView = (TextView)convertView.findViewById(R.id.msg_lastmessagedate_textView);
			messagelastdatetextView.setText(c.getUMessagesLastDate());            
			
			//Get Picture Height and Width
			VideoView videoview = new VideoView(getActivity());
			CustomVideoController videocontroller = new CustomVideoController(getActivity(), getActivity());                                
			// Size comes from the placeholder just set. An intrinsic size above zero wins over a
			// minimum size, and values of 0 or less leave the current width and height as they
			// were.
			drawable = (BitmapDrawable) imageView.getDrawable();
			if (drawable != null)
			{
				if (drawable.getMinimumWidth() > 0) { thumbnailpicturewidth = String.valueOf(drawable.getMinimumWidth()); }
				if (drawable.getIntrinsicWidth() > 0) { thumbnailpicturewidth = String.valueOf(drawable.getIntrinsicWidth()); }		
				if (drawable.getMinimumHeight() > 0) { thumbnailpictureheight = String.valueOf(drawable.getMinimumHeight()); }
				if (drawable.getIntrinsicHeight() > 0) { thumbnailpictureheight = String.valueOf(drawable.getIntrinsicHeight()); }
			}
			
			// The image view fills both view arguments and the picture URL fills both URL
			// arguments. MEDIA_TYPE_PHOTO is the type the listener checks before setting a bitmap.
			mThumbnailThread.queueThumbnail(imageView, videoview, videocontroller, imageView, MEDIA_TYPE_PHOTO, c.getUMessagesOtherProfilePicture(), c.getUMessagesOtherProfilePicture(), thumbnailpicturewidth, thumbnailpictureheight);	
			
			return convertView;
		}
	}	                                                       
	
	/**
	 * Any tap clears the new-message count, both in memory and in preferences, then rebuilds the
	 * tapped conversation as UMessage objects before opening it.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		//Reset new message count
		if (countnewMessage > 0)
		{
			//Reset, user clicked to view count
			countnewMessage = 0;
			PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(PREF_COUNT_NEW_MESSAGE, countnewMessage).commit();	
		}
		
		UMessages messageslist = ((UMessagesAdapter) getListAdapter()).getItem(position);
		ArrayList<UMessage> messageitems = new ArrayList<UMessage>();
		
		UMessageOtherUserName = messageslist.getUMessagesOtherUserName();
		UMessageOtherDisplayName = messageslist.getUMessagesOtherDisplayName();
		UMessageOtherProfilePicture = messageslist.getUMessagesOtherProfilePicture();
		// split treats the separator as a regex; the limit -1 keeps trailing empty strings (an empty
		// text or picture), so these arrays hold one entry per message.
		ArrUMessageUserName = messageslist.getUMessagesUserNames().split(insertsepBase64, -1);
		ArrUMessageDisplayName = messageslist.getUMessagesDisplayNames().split(insertsepBase64, -1);
		ArrUMessageProfilePicture = messageslist.getUMessagesProfilePictures().split(insertsepBase64, -1);
		ArrUMessage = messageslist.getUMessages().split(insertsepBase64, -1);
		ArrUMessageDate = messageslist.getUMessagesDates().split(insertsepBase64, -1);
		ArrUMessageTime = messageslist.getUMessagesTimes().split(insertsepBase64, -1);
		
		//CLEAR PREVIOUS CONVERSATION
    	UMessageLab.get(mActivity);
    	// Emptied before refilling, so only the tapped conversation's messages remain in the
    	// store.
    	UMessageLab.get(mActivity).clearUMessage();
		
		//BIND DATA TO ARRAY
		try
		{ 
		    // The date array drives the loop. If another array is shorter, the index error is
		    // caught after the earlier messages were already saved. For example, with 3 dates and
		    // 2 user names, two messages are stored and the third pass stops.
		    for (int countmsgarr = 0; countmsgarr < ArrUMessageDate.length; countmsgarr++)
            {
            	UMessageUserName = getMessageValue(String.valueOf(ArrUMessageUserName[countmsgarr]));
            	UMessageDisplayName = getMessageValue(String.valueOf(ArrUMessageDisplayName[countmsgarr]));
            	UMessageProfilePicture = getMessageValue(String.valueOf(ArrUMessageProfilePicture[countmsgarr]));
            	UMessage = getMessageValue(String.valueOf(ArrUMessage[countmsgarr]));
            	UMessageDate = getMessageValue(String.valueOf(ArrUMessageDate[countmsgarr]));
            	UMessageTime = getMessageValue(String.valueOf(ArrUMessageTime[countmsgarr]));
            	
            	UMessage messageitem = new UMessage();
            	// The other participant's fields are the same for every message of the
            	// conversation. The per-message fields come from the split arrays at the same
            	// index.
            	messageitem.setUMessageOtherUserName(UMessageOtherUserName);
	        	messageitem.setUMessageOtherDisplayName(UMessageOtherDisplayName);
	        	messageitem.setUMessageOtherProfilePicture(UMessageOtherProfilePicture);
	        	messageitem.setUMessageUserName(UMessageUserName);
	        	messageitem.setUMessageDisplayName(UMessageDisplayName);
	        	messageitem.setUMessageProfilePicture(UMessageProfilePicture);
	        	messageitem.setUMessage(UMessage);
	        	messageitem.setUMessageDate(UMessageDate);
	        	messageitem.setUMessageTime(UMessageTime);
            	
            	messageitems.add(messageitem);
            	
        		//SAVE THIS MESSAGE
	        	UMessageLab.get(mActivity).addUMessage(messageitem);
            }	 
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			//SKIP BINDING DATA TO LIST IF ERROR
		}

		//START ACTIVITY
		mIntent = new Intent(mActivity, UMessageListActivity.class);
		// Starts even when binding stopped early.
		startActivity(mIntent);

	}
	
	/**
	 * Maps null to the text "NONE" and returns any other value, including "", unchanged.
	 */
	public String getMessageValue(String initialvalue)
	{
		String finalvalue = "";
		if (initialvalue == null)
		{ 
			finalvalue = "NONE"; 
		}
		else
		{ 
			finalvalue = initialvalue;
		}
		return finalvalue;
	}
	
	/**
	 * Counts non-overlapping matches by resuming just past each hit. "aXXbXX" with "XX" gives 2,
	 * and "aaa" with "aa" gives 1. Because it counts separators, a dates string of three separated
	 * entries yields 2.
	 */
	public static int countSubstrOccurrence(String searchthisString, String findString){
	    int countoccurrence = 0; 
	    for (int lastIndex = 0; lastIndex != -1;){	    
	    	lastIndex = searchthisString.indexOf(findString,lastIndex);
	        if(lastIndex != -1)	        {  
	            countoccurrence++;
	            lastIndex = lastIndex + findString.length();
	          }
	      }
	      return countoccurrence; 
	}

	@Override
    public void onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		//Show count of new messages
        MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
        // Shows the count as the title only when it is positive; otherwise the item keeps whatever
        // the inflated menu gives it.
        if (countnewMessage > 0)
        {
	        toggleMessageItem.setTitle(countnewMessage+" ");
	        toggleMessageItem.setVisible(true);
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_bw_fragment, menu);
	}	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case R.id.menu_item_messages:
			// The messages item turns on the alarms of three background services instead of
			// opening a screen.
			PollService.setServiceAlarm(mActivity, true);
			PollInternetService.setServiceAlarm(mActivity, true);
			PollFeedService.setServiceAlarm(mActivity, true);
			return true;
			
		case R.id.menu_item_addmedia:
			mIntent = new Intent(mActivity, BWUAddMediaActivity.class);
			startActivity(mIntent);			
			return true;
			
		case R.id.menu_item_feed:
			mIntent = new Intent(mActivity, BWUFeedActivity.class);
			startActivity(mIntent);			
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
		
		case R.id.menu_item_contactus:
			mIntent = new Intent(mActivity, BWUContactUsActivity.class);
			startActivity(mIntent);
			return true;
			
		case R.id.menu_item_logout:
			// Logout only opens the login screen; the stored user preference is left as it is
			// here.
			mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
			startActivity(mIntent);
			return true;
		
		
		default:
			return super.onOptionsItemSelected(item);
		
		}

	}	
	

}
