/*
 * Shows one conversation between the signed-in user and one other user as a list, lets the user
 * send a new message, and handles the delete-conversation and block-user menu actions. The static
 * newInstance must run first: it stores the other user's id, name and picture in static fields and
 * unpacks the matching UMessages record from UMessagesLab into single UMessage items in
 * UMessageLab. onCreate then reads those items as the list data. onAttach checks the stored
 * sign-in id, onCreate builds the adapter and the thumbnail worker, and onCreateView wires up the
 * send box and button. Sending, deleting and blocking each build a GET query on a service endpoint
 * and pass it to OUBWSearchFetchr.runUrl, while the visibility callbacks set the activity title
 * and action bar icon.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class UMessageListFragment extends VisibleListFragment {
    
	/**
	 * Background thumbnail worker. It is created and started in onCreate, fed one request per list
	 * row by the adapter, emptied in onDestroyView, and shut down in onDestroy.
	 */
	private ThumbnailDownloader<ImageView> mThumbnailThread;
    /**
     * Media type tags that the thumbnail listener compares against; the adapter in this file
     * always queues with MEDIA_TYPE_PHOTO.
     */
    private String MEDIA_TYPE_PHOTO = "photo";
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    private String MEDIA_TYPE_TEXT = "text";
    
	public static final String EXTRA_BWOUID =
            "com.belrefen.android.bwouid";
	public static final String EXTRA_BWOUpicturetitles =
            "com.belrefen.android.bwoupicturetitles";
	public static final String EXTRA_BWOUStringID = 
            "com.belrefen.android.bwoustringid";
	public static final String EXTRA_BWOUSERNAME = 
            "com.belrefen.android.bwousername";
	public static final String EXTRA_BWUID =
            "com.belrefen.android.bwuid";
	public static final String EXTRA_BWUStringID = 
            "com.belrefen.android.bwustringid";
    private Intent mIntent;
    private TextView messagelasttextView,messagelastdatetextView,otheruserdisplaynametextView;
    private Button sendmessageButton;
    private ListView lview;
    private UMessage messageitem;
    private OUBWSearchFetchr mOUBWSearchFetchr;
    public static final String TAG = "UMessageListFragment";
    /**
     * These are static so that newInstance, which runs before any instance exists, can hand the
     * other user's id, display name and picture field to onCreate. Each newInstance call
     * overwrites them for every instance.
     */
    private static String BWOUStringID = "";
    private static String BWOUSERNAME = "";
    private static String BWOUpictures = "";
    /**
     * Scratch values for the single message being unpacked in newInstance's loop.
     */
    private static String UMessageUserName;
    private static String UMessageDisplayName;
    private static String UMessageProfilePicture;
    private static String UMessage;
    private static String UMessageDate;
    private static String UMessageTime;
    
    private static String UMessageOtherUserName;
    private static String UMessageOtherDisplayName;
    private static String UMessageOtherProfilePicture; 
    /**
     * Conversation records read from UMessagesLab; each one packs many messages into
     * separator-joined strings.
     */
    private static ArrayList<UMessages> mUMessagesitems;
    /**
     * Backing list for both adapters, taken from UMessageLab in onCreate and re-read after each
     * send.
     */
    private ArrayList<UMessage> mUMessage;
    private UMessageAdapter listadapter;
    private UMessageAdapter containeroflistadapter;
    /**
     * Separator between the packed per-message values in a UMessages record; it is passed to
     * String.split exactly as written.
     */
    private static String insertsepBase64 = "4oCh76yC";
    private String insertsep1Base64 = "4oCw";
    private String insertsep = "\u2021\ufb02";
    private String insertsep1 = "\u2030";
    private static String [] ArrUMessageUserName;
    private static String [] ArrUMessageDisplayName;
    private static String [] ArrUMessageProfilePicture;
    private static String [] ArrUMessage;
    private static String [] ArrUMessageDate;
    private static String [] ArrUMessageTime;
    /**
     * Both request codes are 0, so onActivityResult tells the two dialogs apart by mDialog.
     */
    private static final int REQUEST_DELETE_MESSAGE = 0;
    private static final int REQUEST_BLOCK_OTHER_USER = 0;
    private static final String DIALOG_DELETE_MESSAGE = "deleteMessage";
    private static final String DIALOG_BLOCK_OTHER_USER = "blockOtherUser";
    /**
     * Set to "DELETE" or "BLOCK" by the menu just before a dialog opens; onActivityResult checks
     * it to decide which request to send.
     */
    private String mDialog = ""; 
    /**
     * Assigned in onAttach. Later callbacks and the adapter use it for preferences, labs, title,
     * action bar and intents.
     */
    private static Activity mActivity;
    private View containerView;
    private TextView mErrorTextView;
    /**
     * Signed-in user id string from the "userName" preference; onAttach parses it into BWUID to
     * look up mBWUser.
     */
    private String BWUStringID;
    private UUID BWUID;
    private static UUID BWOUID;
    private BWUser mBWUser;
    private EditText sendmessageeditText;
    /**
     * Last non-empty text typed in the send box. It is set to null after a successful send.
     */
    private String uMessage;
    private static final String GETUSERPROFPIC = "getUSERPROFPIC";
    private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
    private static final String GETUMESSAGE = "getUMessage";
    private static final String GETUMESSAGETIME = "getUMessageTime";
    private static final String getUSERCOUNTRY = "getUSERCOUNTRY";
    private static final String getUSERLATITUDE = "getUSERLATITUDE";
    private static final String getUSERLONGITUDE = "getUSERLONGITUDE";
    private static final String GETUSERUN = "getUSERUN";
    private static final String GETOTHERUSERUN = "getOtherUSERUN";
    private static final String GETOTHERUSERDISPLAYNAME = "getOtherUSERDISPLAYNAME";
    private static final String GETOTHEREUSERPROFPIC = "getOtherUSERPROFPIC";
    private static final String GETUMESSAGEDATE = "getUMessageDate";
    private static final String GETUSERJOINDATE = "getUSERJOINDATE";
    private static final String GETOPTION = "getOption";
    private String RunUrl;
    /**
     * Values sent as getOption: "2" when sending a message, "4" after the delete dialog, "6" after
     * the block dialog.
     */
    private static final String PARAMS_OPTION_2 = "2";
    private static final String PARAMS_OPTION_4 = "4";
    private static final String PARAMS_OPTION_6 = "6";
    private Drawable BWOUpicturedrawable;
    private Drawable drawable;
    private static String ENDPOINT_MESSAGES_COMMENTS = "https://api.example/service/MANAGEmsgsAcomments.php";
    private static String ENDPOINT_PROFILE = "https://api.example/service/MANAGEprofile.php";
    private String uCountry = "" ;
    private String uLatitude = "" ;
    private String uLongitude = "" ;
    private String BWUSERNAME = "";
    private String BWUpictures = "";
    private Date uJoinedDate = new Date();
    /**
     * The date and time strings are first filled when the fragment is constructed, then recomputed
     * just before each request. With pattern "HH:mm:ss", a clock at 14:05:09 gives "14:05:09".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
    private String ServerTime = stf.format(uJoinedDate);
    /**
     * Thumbnail size requested from the worker. It defaults to "300" until a row's drawable gives
     * positive sizes; as fields, the values a row sets carry over to the next row.
     */
    private String thumbnailpicturewidth = "300";
    private String thumbnailpictureheight = "300";
    /**
     * isStarted is set in onStart. mIsVisibleToUser is set by onVisible and cleared by
     * onInVisible.
     */
    private boolean isStarted;
    private boolean mIsVisibleToUser;
    private Drawable BWUpicturedrawable;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).
		        getString("userName", null);
        if (BWUStringID != null){
        	if(BWUStringID.equals("")){
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);
        	}else{
        		BWUID = UUID.fromString(BWUStringID);
			    BWUserLab.get(mActivity);
			    mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
			    if (mBWUser == null){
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
        mActivity.getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        UMessageLab.get(mActivity);
        mUMessage = UMessageLab.get(mActivity).getUMessage();
        // An empty UMessage stands in when the lab holds none. In that case, and whenever the
        // first message has no other username, the static values from newInstance stay in place.
        UMessage getumessage = new UMessage();
        if (mUMessage != null && mUMessage.size() > 0){
            getumessage = mUMessage.get(0);
        }
        // The mail icon is the default; it is replaced when the first message carries a decoded
        // bitmap of the other user's picture.
        BWOUpicturedrawable = mActivity.getResources().getDrawable(R.drawable.ic_dialog_email);
        if (getumessage != null){
            if (getumessage.getUMessageOtherUserName() != null && !getumessage.getUMessageOtherUserName().equals("")){
            	BWOUStringID = getumessage.getUMessageOtherUserName();
            	BWOUSERNAME = getumessage.getUMessageOtherDisplayName();
            	BWOUpictures = getumessage.getUMessageOtherProfilePicture();
            }
            if (getumessage.getUMessageOtherProfilePicturebitmap() != null){
                BWOUpicturedrawable = new 
                        BitmapDrawable(mActivity.getResources(), 
                                getumessage.getUMessageOtherProfilePicturebitmap());
            }
        }
        // Nulls become "" so that the title check and the query building below see an empty
        // string.
        if (BWOUStringID == null)
            BWOUStringID = "";
        if (BWOUSERNAME == null)
        	BWOUSERNAME = "";
        if (BWOUpictures == null)
        	BWOUpictures = "";
        // onAttach already redirects when no user is stored
        if (BWUStringID != null && !BWUStringID.equals(""))
	        mBWUser = BWUserLab.get(mActivity).getBWUser(UUID.fromString(BWUStringID));
        mOUBWSearchFetchr = new OUBWSearchFetchr();
        // Title and icon are set here only if onVisible has already marked the fragment visible;
        // otherwise onVisible sets them when it runs.
        if (mIsVisibleToUser){
            mActivity.setTitle(R.string.user_messages_label);
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		    	mActivity.getActionBar().setIcon(R.drawable.ic_dialog_email);
	    	if (BWOUSERNAME != null && !BWOUSERNAME.equals(""))
	    		mActivity.setTitle(BWOUSERNAME);
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    	if (BWOUpicturedrawable != null && !BWOUpicturedrawable.equals(""))
		    	    mActivity.getActionBar().setIcon(BWOUpicturedrawable);
		    }
        }  
        updateItems();
        // With the instance retained, the thread, adapters and fields survive a configuration
        // change and onCreate is not called again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The Handler is bound to the thread running onCreate and is handed to the worker.
        mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
        mThumbnailThread
            .setListener(new ThumbnailDownloader.Listener<ImageView>() {
                public void onThumbnailDownloaded(ImageView imageView, 
                                                  Bitmap thumbnail,
                                                  VideoView videoView,
                                                  CustomVideoController videoController,
                                                  String mType,
                                                  String sourceurl){
                	// Rows are updated only while the fragment is visible. A photo result sets the
                	// bitmap; any other type hides the image view.
                	if (isVisible()){
                            if (mType.equals(MEDIA_TYPE_PHOTO)){
                        	    imageView.setImageBitmap(thumbnail);
                            }else{
                        	    imageView.setVisibility(View.INVISIBLE);
                            }
                	}
                }
            }
          );
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
	}
	
	/**
	 * Wraps the current mUMessage list in a new adapter and installs it as the list fragment's
	 * adapter.
	 */
	public void updateItems(){
		listadapter = new UMessageAdapter(mUMessage);
        setListAdapter(listadapter);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are dropped before the thread quits, so no queued row is processed
		// after destruction.
		mThumbnailThread.clearQueue();
        mThumbnailThread.quit();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Only the queue is cleared here. The retained fragment keeps its thread across view
		// re-creation, and the queued image views belong to the view that is going away.
		mThumbnailThread.clearQueue();
	}
	
	/**
	 * Stores the other user's details in the static fields and rebuilds UMessageLab from the
	 * UMessagesLab records whose other username equals ouserstringid. The returned fragment has no
	 * arguments; everything it needs is in the statics and in UMessageLab.
	 */
	public static UMessageListFragment newInstance(
	        Activity mActivity,
	        UUID ouserid,
	        String ouserstringid,
	        String ouserdisplayname,
	        String ouserpicturetitles) {
		
		BWOUID = ouserid;
		BWOUStringID = ouserstringid;
		BWOUSERNAME = ouserdisplayname;
		BWOUpictures = ouserpicturetitles;
        UMessageLab.get(mActivity);
        mUMessagesitems = UMessagesLab.get(mActivity).getUMessages();
        try {
            UMessageLab.get(mActivity);
		    // Emptying the lab first leaves only this conversation's messages for onCreate.
		    UMessageLab.get(mActivity).clearUMessage();
			   
		    ArrayList<UMessage> messageitems = new ArrayList<UMessage>();
			  
		    // Unpack the separator-joined fields of the matching conversation into single messages
		    for (int countmsgsitems = 0;
                 countmsgsitems < mUMessagesitems.size();
                 countmsgsitems++) {
			    if (mUMessagesitems != null && 
			            mUMessagesitems.get(countmsgsitems) !=null){
				    // Every record whose other username matches is unpacked and appended, so two
				    // matching records give one combined list.
				    if (mUMessagesitems.get(countmsgsitems).getUMessagesOtherUserName() != null && 
				            mUMessagesitems.get(countmsgsitems).getUMessagesOtherUserName().equals(BWOUStringID)){
				        UMessages messageslist = mUMessagesitems.get(countmsgsitems);
						UMessageOtherUserName = messageslist.getUMessagesOtherUserName();
						UMessageOtherDisplayName = messageslist.getUMessagesOtherDisplayName();
						UMessageOtherProfilePicture = messageslist.getUMessagesOtherProfilePicture();
						// String.split drops trailing empty pieces. For example, "a" + separator +
						// "b" yields two elements, and "a" + separator yields one.
						ArrUMessageUserName = messageslist.getUMessagesUserNames().split(insertsepBase64);
						ArrUMessageDisplayName = messageslist.getUMessagesDisplayNames().split(insertsepBase64);
						ArrUMessageProfilePicture = messageslist.getUMessagesProfilePictures().split(insertsepBase64);
						ArrUMessage = messageslist.getUMessages().split(insertsepBase64);
						ArrUMessageDate = messageslist.getUMessagesDates().split(insertsepBase64);
						ArrUMessageTime = messageslist.getUMessagesTimes().split(insertsepBase64);
						  
						// The dates array sets the message count. If another array is shorter, the
						// ArrayIndexOutOfBoundsException ends both loops and is caught below, and
						// messages added before it stay in the lab.
						for (int countmsgarr = 0; countmsgarr < ArrUMessageDate.length; countmsgarr++) {
					        // getMessageValue maps only null to "NONE"; split never produces null
					        // elements.
					        UMessageUserName = getMessageValue(String.valueOf(ArrUMessageUserName[countmsgarr]));
                            UMessageDisplayName = getMessageValue(String.valueOf(ArrUMessageDisplayName[countmsgarr]));
                            UMessageProfilePicture = getMessageValue(String.valueOf(ArrUMessageProfilePicture[countmsgarr]));
                            UMessage = getMessageValue(String.valueOf(ArrUMessage[countmsgarr]));
                            UMessageDate = getMessageValue(String.valueOf(ArrUMessageDate[countmsgarr]));
                            UMessageTime = getMessageValue(String.valueOf(ArrUMessageTime[countmsgarr]));
						      
                            // This local messageitem hides the instance field of the same name.
                            UMessage messageitem = new UMessage();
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
						    // Each item goes both into the local list and into UMessageLab; the
						    // lab list is the one onCreate reads.
						    UMessageLab.get(mActivity).addUMessage(messageitem); 
						}
				    }
				}
			}
		    
		} catch (ArrayIndexOutOfBoundsException e) {
            	      	
        } 
		
        UMessageListFragment fragment = new UMessageListFragment();
        return fragment;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// handleVisible runs after isStarted is set, so a fragment that was already hinted visible
		// gets its title and icon now.
		isStarted = true;
		handleVisible();
	}

	@Override
	public void onStop() {
		super.onStop();
		onInVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before onStart does nothing here, because handleVisible also needs
		// isStarted.
		handleVisible();
		if (isResumed() && !isVisibleToUser)
			onInVisible();
	}

	@SuppressLint("NewApi")
	public void onVisible() {
		mIsVisibleToUser = true;
		mActivity.setTitle(R.string.user_feed_explore_label);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			mActivity.getActionBar().setIcon(R.drawable.ic_dialog_email);
    	if (BWOUSERNAME != null && !BWOUSERNAME.equals(""))
    		mActivity.setTitle(BWOUSERNAME);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	if (BWOUpicturedrawable != null && !BWOUpicturedrawable.equals(""))
	    	    mActivity.getActionBar().setIcon(BWOUpicturedrawable);
	    }
	}

	public void onInVisible() {
		mIsVisibleToUser = false;
	}

	private void handleVisible() {
		// Both conditions must hold: the fragment is started and its visibility hint is true.
		if (isStarted && getUserVisibleHint()) {
			onVisible();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, 
                             Bundle savedInstanceState) {
	    // The list is looked up by android.R.id.list, the id a ListFragment expects for its list.
	    containerView = inflater.inflate(R.layout.fragment_messagelist, container, false);
	    lview = (ListView) containerView.findViewById(android.R.id.list);
	    mErrorTextView = (TextView) containerView.findViewById(R.id.user_error_textView);
	    sendmessageeditText =  (EditText) containerView.findViewById(R.id.user_messages_send_editText);
	    sendmessageeditText.addTextChangedListener(new TextWatcher() {
			  @Override
			  public void onTextChanged(CharSequence c, int start, int before, int count) {
			      // Any edit hides an error or success hint left from the last send attempt.
			      mErrorTextView.setVisibility(View.INVISIBLE);
			  }

			  @Override
			  public void beforeTextChanged(CharSequence c, int start, int count, int after) {
	
		      }

			  @Override
			  public void afterTextChanged(Editable c) {
			      // Empty text leaves uMessage unchanged. Clearing the box by setText("")
			      // therefore does not reset it; only the successful-send branch does.
			      if (c != null && c.toString().length() > 0){	      
			          uMessage = c.toString();
			      }
			  }
			});
	    sendmessageButton =  (Button) containerView.findViewById(R.id.user_messages_send_Button);
	    sendmessageButton.setEnabled(true);
	    sendmessageButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// A null or empty message shows the error hint and sends nothing.
	        	if (uMessage == null){
	                mErrorTextView.setText(R.string.user_error);
	                mErrorTextView.setVisibility(View.VISIBLE);
	        	}else if (uMessage.equals("") || uMessage.length() < 1){
	        	    mErrorTextView.setText(R.string.user_error);
	        	    mErrorTextView.setVisibility(View.VISIBLE);
	        	}else{
	        		// The box is cleared before the sign-in check. If no user is signed in, the
	        		// login screen opens and uMessage still holds the text.
	        		sendmessageeditText.setText("");   	        	
	                UMessageLab.get(mActivity);
	                messageitem = new UMessage();
	        	    if (mBWUser == null){
	        		//signin
	        		     mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
	        		     startActivity(mIntent);      		
	        	    }else{
	        	        // The local copy gets the device's current date and time, in the same
	        	        // formats as the query.
	        	        uJoinedDate = new Date();
	    			    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			    ServerDate = sdf.format(uJoinedDate);
	    			    stf = new SimpleDateFormat("HH:mm:ss");
	    			    ServerTime = stf.format(uJoinedDate);
	    			    
	    			    messageitem.setUMessageOtherUserName(BWOUStringID);
	                    messageitem.setUMessageOtherDisplayName(BWOUSERNAME);
	                    messageitem.setUMessageOtherProfilePicture(BWOUpictures);
	                    messageitem.setUMessageUserName(BWUStringID);
                        messageitem.setUMessageDisplayName(mBWUser.getBWUserName());
                        messageitem.setUMessageProfilePicture(mBWUser.getBWUprofilepictures());
                        messageitem.setUMessage(uMessage);
                        messageitem.setUMessageDate(ServerDate);
                        messageitem.setUMessageTime(ServerTime);
                        // The new item is appended to the lab's list, mUMessage is re-read from
                        // the lab, and listadapter is told to redraw.
                        UMessageLab.get(mActivity).getUMessage().add(messageitem);
	                    mUMessage = UMessageLab.get(mActivity).getUMessage();
	                    listadapter.notifyDataSetChanged();
	                    try {     
	    		            // Location preferences may be null when never stored; they are passed
	    		            // to the query as they are.
	    		            uCountry =  PreferenceManager.getDefaultSharedPreferences(mActivity).
	    		                    getString("userlocation", null);
	    		            uLatitude =  PreferenceManager.getDefaultSharedPreferences(mActivity).
	    		                    getString("userLatitude", null);
	    		            uLongitude =  PreferenceManager.getDefaultSharedPreferences(mActivity).
	    		                    getString("userLongitude", null);
	    		            
	    		            uJoinedDate = new Date();
	    				    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    				    ServerDate = sdf.format(uJoinedDate);
	    				    stf = new SimpleDateFormat("HH:mm:ss");
	    				    ServerTime = stf.format(uJoinedDate);
	    				    // Option 2 query carrying both user ids, pictures and display names,
	    				    // the message, the location values, the date and the time.
	    				    // GETUSERJOINDATE gets the same ServerDate value.
	    				    RunUrl = Uri.parse(ENDPOINT_MESSAGES_COMMENTS)
	    		                            .buildUpon()
	    		                            .appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
	    		                            .appendQueryParameter(GETUSERUN, BWUStringID)
	    		                            .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)	    		                        
	    		                            .appendQueryParameter(GETUSERPROFPIC,mBWUser.getBWUprofilepictures())
	    		                            .appendQueryParameter(GETOTHEREUSERPROFPIC,BWOUpictures)
	    		                            .appendQueryParameter(GETUSERDISPLAYNAME,mBWUser.getBWUserName())
	    		                            .appendQueryParameter(GETOTHERUSERDISPLAYNAME,BWOUSERNAME)
	    		                            .appendQueryParameter(GETUMESSAGE, uMessage)
	    		                            .appendQueryParameter(getUSERCOUNTRY, uCountry)
	    		                            .appendQueryParameter(getUSERLATITUDE, uLatitude)
	    		                            .appendQueryParameter(getUSERLONGITUDE, uLongitude)	    		                            
	    		                            .appendQueryParameter(GETUMESSAGEDATE, ServerDate)
	    		                            .appendQueryParameter(GETUMESSAGETIME, ServerTime)
	    		                            .appendQueryParameter(GETUSERJOINDATE, ServerDate)
	    		                            .build().toString();
                        // Any exception from runUrl is caught and ignored. The success hint below
                        // is shown after the try block in every case.
                        mOUBWSearchFetchr.runUrl(RunUrl);
        		        } catch (ClientProtocolException e) {
                          
                        } catch (IOException e) {
                          
                        } catch (Exception e) {
                        
                        }
                        mErrorTextView.setText(R.string.user_contact_us_success_hint);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        // sent: an empty box must not send it again
                        uMessage = null;
	        	    }
	        	} 
	        } 
	    });
        // A second adapter over the same mUMessage list is set directly on the ListView.
        containeroflistadapter = new UMessageAdapter(mUMessage);
        lview.setAdapter(containeroflistadapter);
        return containerView;
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id){

	}
	
	/**
	 * Returns "NONE" for null and returns any other value unchanged, including "".
	 */
	public static String getMessageValue(String initialvalue) {
		String finalvalue = initialvalue;
		if (initialvalue == null){
			finalvalue = "NONE";
		}
		return finalvalue;
	}
	 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled dialogs and any other result code are ignored.
    	if (resultCode == Activity.RESULT_OK) {
    		if (requestCode == REQUEST_DELETE_MESSAGE && mDialog == "DELETE"){
    			// Reads the dialog's Boolean choice; the if below unboxes it.
    			Boolean ifSelected = (Boolean) data
    			        .getSerializableExtra(DialogDeleteMessageFragment.EXTRA_DELETE_MESSAGE);
    			if (ifSelected){
    				if (mBWUser == null){
    	        		//signin
    	        		    mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
    	        		    startActivity(mIntent);
    		        }else{
    		        	try {
    		        		uJoinedDate = new Date();
    						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    						ServerDate = sdf.format(uJoinedDate);
    						stf = new SimpleDateFormat("HH:mm:ss");
    						ServerTime = stf.format(uJoinedDate);
    						// Option 4 request to the messages endpoint, naming both users plus
    						// the current date and time.
    						RunUrl = Uri.parse(ENDPOINT_MESSAGES_COMMENTS)
		                            .buildUpon()
		                            .appendQueryParameter(GETOPTION, PARAMS_OPTION_4)
		                            .appendQueryParameter(GETUSERUN, BWUStringID)
		                            .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
		                            .appendQueryParameter(GETUMESSAGEDATE, ServerDate)
		                            .appendQueryParameter(GETUMESSAGETIME, ServerTime)
		                            .appendQueryParameter(GETUSERJOINDATE, ServerDate)
		                            .build().toString();
                            mOUBWSearchFetchr.runUrl(RunUrl);
            		    }catch (ClientProtocolException e) {

                        } catch (IOException e) {

                        } catch (Exception e) {

                        }
    				}
    				// Once the user confirms, the activity finishes whether the request was sent
    				// or the login screen was started.
    				mActivity.finish();
    			}
    		}
    		// Same flow as delete, but keyed by the "BLOCK" tag and the block dialog's extra.
    		if (requestCode == REQUEST_BLOCK_OTHER_USER && mDialog == "BLOCK"){
    			Boolean ifSelected = (Boolean) data
    			        .getSerializableExtra(DialogBlockOtherUserFragment.EXTRA_BLOCK_OTHER_USER);
    			if (ifSelected){
    				if (mBWUser == null){
    	        		//signin
    	        		    mIntent = new Intent(mActivity, ULoginCrimeActivity.class);
    	        		    startActivity(mIntent);
    		        }else{
    		        	try {
    		        		uJoinedDate = new Date();
    						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    						ServerDate = sdf.format(uJoinedDate);
    						stf = new SimpleDateFormat("HH:mm:ss");
    						ServerTime = stf.format(uJoinedDate);
    						// Option 6 request, sent to the profile endpoint instead of the
    						// messages endpoint.
    						RunUrl = Uri.parse(ENDPOINT_PROFILE)
		                            .buildUpon()
		                            .appendQueryParameter(GETOPTION, PARAMS_OPTION_6)
		                            .appendQueryParameter(GETUSERUN, BWUStringID)
		                            .appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
		                            .appendQueryParameter(GETUMESSAGEDATE, ServerDate)
		                            .appendQueryParameter(GETUMESSAGETIME, ServerTime)
		                            .appendQueryParameter(GETUSERJOINDATE, ServerDate)
		                            .build().toString();
                            mOUBWSearchFetchr.runUrl(RunUrl);
                            
            		    }catch (ClientProtocolException e) {

                        } catch (IOException e) {

                        } catch (Exception e) {

                        }
    				}
    				mActivity.finish();
    			}
    		}
    		
    	}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.menu_bw_message, menu);   	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  	
    	// Close finishes the activity and reaches the final return true. Delete and block tag
    	// mDialog and open a dialog whose target is this fragment, so the choice comes back
    	// through onActivityResult.
    	switch (item.getItemId()) {
    	    case R.id.menu_item_close:
    		    mActivity.finish();
    		    break;
    		case R.id.menu_item_delete:
    			mDialog = "DELETE";
    			FragmentManager fm1 = getActivity().getSupportFragmentManager();
    			DialogDeleteMessageFragment dialog1 = new DialogDeleteMessageFragment();
    			dialog1.setTargetFragment(this, REQUEST_DELETE_MESSAGE);
    			dialog1.show(fm1, DIALOG_DELETE_MESSAGE);
    			return true;
    		case R.id.menu_item_block:
                mDialog = "BLOCK";
                FragmentManager fm = getActivity().getSupportFragmentManager();
    			DialogBlockOtherUserFragment dialog = new DialogBlockOtherUserFragment();
    			dialog.setTargetFragment(this, REQUEST_BLOCK_OTHER_USER);
    			dialog.show(fm, DIALOG_BLOCK_OTHER_USER);
    			return true;
    		default:
    		    return super.onOptionsItemSelected(item);
    	}
    	return true;
    }

    /**
     * Adapter that draws one message per row: sender name, text, date and profile picture.
     */
    private class UMessageAdapter extends ArrayAdapter<UMessage> {
    	public UMessageAdapter(ArrayList<UMessage> photomessage) {           	    
    	    super(getActivity(), 0, photomessage); 
    	}
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    	    // Recycled rows are reused; only a new row is inflated from list_item_msg.
    	    if (convertView == null){
    	        convertView = mActivity.getLayoutInflater()
                    .inflate(R.layout.list_item_msg, null);
    	    }
            
    	    UMessage c = getItem(position);
    	    otheruserdisplaynametextView = 
                    (TextView) convertView.findViewById(R.id.msg_ousername_textView);
    	    // The sender's display name is shown, with an empty name replaced by the empty-search
    	    // hint. A null name is passed to setText as it is.
    	    otheruserdisplaynametextView.setText(c.getUMessageDisplayName());
    	    if (c != null && c.getUMessageDisplayName() != null && 
                    c.getUMessageDisplayName().equals(""))
    	    	otheruserdisplaynametextView.setText(R.string.user_search_empty_hint);
    	    
    	    
    	    ImageView imageView = (ImageView) convertView
    	            .findViewById(R.id.msg_profilepic_imageView);
    	            // The placeholder is set on every call, so a recycled row does not keep the
    	            // previous row's picture while a download is pending.
    	            imageView.setImageResource(R.drawable.ic_no_content_spaceman);
            messagelasttextView = 
                    (TextView) convertView.findViewById(R.id.msg_lastmessage_textView);
            messagelasttextView.setText(c.getUMessage());
            messagelastdatetextView = 
                    (TextView) convertView.findViewById(R.id.msg_lastmessagedate_textView);
            messagelastdatetextView.setText(c.getUMessageDate());
            
            // A new VideoView and controller are made for each row and passed to the worker along
            // with the image view.
            VideoView videoView = new VideoView(getActivity());
            CustomVideoController videoController = new 
                    CustomVideoController(getActivity(), 
                                          getActivity()
                                          );
            // The size comes from the placeholder drawable. Intrinsic sizes win over minimum sizes
            // when positive: a drawable with a minimum width of 0 and an intrinsic width of 96
            // gives width "96". If both height values are 0, height keeps its previous value,
            // "300" at first.
            drawable = (BitmapDrawable) imageView.getDrawable();
    	    if (drawable != null){	   
    	    	if (drawable.getMinimumWidth() > 0)
    	    		thumbnailpicturewidth = String.valueOf(drawable.getMinimumWidth());
    	    	if (drawable.getIntrinsicWidth() > 0)
    	    		thumbnailpicturewidth = String.valueOf(drawable.getIntrinsicWidth());
    	    	if (drawable.getMinimumHeight() > 0)
    	    		thumbnailpictureheight = String.valueOf(drawable.getMinimumHeight());
    	    	if (drawable.getIntrinsicHeight() > 0)
    	    		thumbnailpictureheight = String.valueOf(drawable.getIntrinsicHeight());
    	    }
    	    
            // For the signed-in user's own messages, the cached profile bitmap is shown at once,
            // after resizing it to the computed width and height.
            if (c != null && c.getUMessageUserName() != null &&
    	    		c.getUMessageUserName().equals(BWUStringID)){
        		if (mBWUser != null && mBWUser.getBWUprofilepicturesbitmaps() != null){
        		    Bitmap bitmap = mBWUser.getBWUprofilepicturesbitmaps();
        		    bitmap.setWidth(Integer.parseInt(thumbnailpicturewidth));
        		   	bitmap.setHeight(Integer.parseInt(thumbnailpictureheight));
        		   	imageView.setImageBitmap(mBWUser.getBWUprofilepicturesbitmaps());      
                }
    	    }
			
            // Every row also queues a photo download of the sender's profile picture field, which
            // is passed as both source arguments, at the computed size. The listener sets the
            // result on this image view.
            mThumbnailThread.queueThumbnail(
            imageView, videoView, videoController,
            imageView, 
            MEDIA_TYPE_PHOTO, 
            c.getUMessageProfilePicture(),
            c.getUMessageProfilePicture(),thumbnailpicturewidth, thumbnailpictureheight);
		     
    	    return convertView;
        }
    }
}
