/*
 * Shows a contact form whose text is sent from the signed-in user to a fixed contact account.
 * onAttach finds the signed-in user from the stored "userName" preference and opens the start
 * screen when none is found. onCreate sets the contact account as the other party and loads the
 * user's display name. onCreateView wires the text box and the send button: a watcher keeps the
 * latest non-empty text in uMessage, and the send handler reads it, adds a UMessage to the shared
 * UMessageLab list and makes two GET requests to the messages endpoint. The options menu opens the
 * app's other screens.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public class BWUContactUsFragment extends Fragment {
	
    private static final String TAG = "BWUContactUsFragment";
    /**
     * Query parameter names read by the messages endpoint; each send puts them in the request URL
     * as key=value pairs.
     */
    private static final String GETOPTION="getOption";
    private static final String GETUSERUN="getUSERUN";
    private static final String GETOTHERUSERUN="getOtherUSERUN";
    private static final String GETUSERPROFPIC="getUSERPROFPIC";
    private static final String GETOTHERUSERDISPLAYNAME="getOtherUSERDISPLAYNAME";
    private static final String GETUSERDISPLAYNAME="getUSERDISPLAYNAME";
    private static final String GETOTHEREUSERPROFPIC="getOtherUSERPROFPIC";
    
    private static final String GETUMESSAGE="getUMessage";
    private static final String GETUMESSAGEDATE="getUMessageDate";
    private static final String GETUMESSAGETIME="getUMessageTime";
    private static final String GETUSERJOINDATE="getUSERJOINDATE";
	
	private static final String KEY_INDEX= "index";
	
    private static final String GETUSEREMAIL="getUSEREMAIL";
    
    /**
     * Option codes for the endpoint's getOption parameter; only option 9 is used in this class.
     */
    private static final String PARAMS_OPTION_9="9";
    private static final String PARAMS_OPTION_6="6";
    private static final String PARAMS_OPTION_4="4";
    private static final String PARAMS_OPTION_2="2";
    
    private Drawable BWOUpicturedrawable;
	private TextView mErrorTextView;
	private EditText bwemaileditText; 
	private EditText sendmessageeditText;
	private ArrayList<UMessage> mUMessage;
	private Button sendmessageButton;
    private Intent mIntent;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private Activity mActivity;
	private UUID BWUID;
	private String BWUStringID;
    private BWUser mBWUser;
    private String RunUrl;
	private BWOUser mBWOUser;
	/**
	 * Read only by onPrepareOptionsMenu, where a value above 0 becomes the messages item's title.
	 */
	private int countnewMessage;
	private UMessage messageitem;
    /**
     * Latest non-empty text typed in the message box; it is null before any typing and after each
     * completed send, and the send handler reads this rather than the box.
     */
    private String uMessage;
    private String newMessage;
    private String MEDIA_TYPE_PHOTO = "photo";
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    /**
     * Fixed identity of the contact account, used as the other party of every message sent from
     * this screen.
     */
    private String CONTACT_US_ID = "NONE";
    private String CONTACT_US_USERNAME = "Belrefen";
    private String CONTACT_US_EMAIL = "info@contact.example";
    private String BWUSERNAME = "";
    private String BWUpictures = "";
    /**
     * Static, so these are shared by every instance of this fragment; onCreate overwrites the ID
     * and name with the contact account each time.
     */
    private static UUID BWOUID;
	private static String BWOUStringID;
	private static String BWOUSERNAME="";
	private static String BWOUpictures="";
    /**
     * The timestamp is formatted two ways, and the send handler replaces these starting values; a
     * send at 14:05:09 gives ServerTime "14:05:09", and ServerDate gives the day as year-month-day
     * followed by that same time.
     */
    private Date uJoinedDate=new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String ServerDate=sdf.format(uJoinedDate);
    private SimpleDateFormat stf= new SimpleDateFormat("HH:mm:ss");
    private String ServerTime=stf.format(uJoinedDate);
    
    private static String ENDPOINT_MESSAGES_COMMENTS = "https://backend.example/app/MANAGEmsgsAcomments.php";
    

	/**
	 * Runs before onCreate and stores the activity that the later callbacks use.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity=activity;
		
		// Recuperar BW USUARIO
        BWUStringID=PreferenceManager.getDefaultSharedPreferences(activity).getString("userName", null);
        // A missing key, an empty string or an ID with no stored user each open the start screen;
        // startActivity does not stop this fragment, so its later callbacks still run.
        if (BWUStringID !=null) {
        	if (BWUStringID.equals("")) {
            	mIntent= new Intent(mActivity, UStartCrimeActivity.class);
            	startActivity(mIntent);  
            } else {
            	// The preference must hold a UUID in text form, since UUID.fromString throws
            	// IllegalArgumentException for anything else.
            	BWUID = UUID.fromString(BWUStringID);
            	BWUserLab.get(mActivity);
            	mBWUser=BWUserLab.get(mActivity).getBWUser(BWUID);
            	if (mBWUser==null) {
	            	mIntent= new Intent(mActivity, UStartCrimeActivity.class);
	            	startActivity(mIntent);  
            	}
            }
        } else {
        	mIntent= new Intent(mActivity, UStartCrimeActivity.class);
        	startActivity(mIntent);  
        }	
	}
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept across configuration changes, so fields such as uMessage survive a rotation while
        // onCreateView rebuilds the views.
        setRetainInstance(true);
        // Every message from this screen goes to the contact account rather than to another user.
        BWOUStringID= CONTACT_US_ID;
        BWOUSERNAME=CONTACT_US_USERNAME;
    	if (mActivity!=null) {
        // The string resource replaces the default contact email.
        CONTACT_US_EMAIL=mActivity.getResources().getString(R.string.user_contact_us_email_label);
        } 
        mActivity.setTitle(R.string.user_contact_us_label);
      
        // The action bar exists from Honeycomb on, hence the version check and the NewApi
        // suppression.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            mActivity.getActionBar().setIcon(R.drawable.ic_dialog_email);			
        }
        mOUBWSearchFetchr=new OUBWSearchFetchr();
        
        BWOUserLab.get(mActivity);
        BWUserLab.get(mActivity);
        // Looks up the ID set in onAttach; if no user matches, mBWUser stays null, and the send
        // handler then opens the login screen instead of sending.
        mBWUser=BWUserLab.get(mActivity).getBWUser(BWUID);
        if (mBWUser!=null) { 
        	if (mBWUser.getBWUserName()!=null) {
        	BWUSERNAME=mBWUser.getBWUserName();
        	}
        }
     	mBWUser=BWUserLab.get(mActivity).getBWUser(BWUID);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View contactusView = inflater.inflate(R.layout.fragment_contactus, parent, false);
		
        mErrorTextView=(TextView)contactusView.findViewById(R.id.user_error_textView); 
        
		bwemaileditText=(EditText)contactusView.findViewById(R.id.user_contactus_email_editText);
		// The email box only displays a value and cannot be edited or focused.
		bwemaileditText.setEnabled(false);
		bwemaileditText.setFocusable(false);
		sendmessageeditText=(EditText)contactusView.findViewById(R.id.user_contactus_message_editText);  
		        
        sendmessageeditText.addTextChangedListener(new TextWatcher() {
			@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hide Error Text
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
		    int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			  	// Empty text leaves uMessage unchanged, so clearing the box, including by the
			  	// setText calls in the send handler, does not drop the last text typed.
			  	if (editable !=null) {
			  		if (editable.toString().length()>0) {
			    	uMessage=editable.toString();
			    	}
			  	}
			}
	    });       
		
		sendmessageButton = (Button)contactusView
		        .findViewById(R.id.user_contactus_send_button); 
		sendmessageButton.setEnabled(true);
		sendmessageButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Clearing fires the watcher, which hides the error label; the error or success
	        	// text is set after this so that it stays visible, while the message itself
	        	// remains in uMessage.
	        	sendmessageeditText.setText("");
	            // Null means nothing has been typed since the last send.
	            if (uMessage==null) {
	            	mErrorTextView.setText(R.string.user_error);
		        	mErrorTextView.setVisibility(View.VISIBLE);
	            } else {
	            	if (uMessage.equals("")) {
		            	mErrorTextView.setText(R.string.user_error);
			        	mErrorTextView.setVisibility(View.VISIBLE);					        
	            	} else {
	            		if (uMessage.length()<1){
		            	mErrorTextView.setText(R.string.user_error);
			        	mErrorTextView.setVisibility(View.VISIBLE);
	            		} else {
			        	// Add Message/Comment Item to List
			        	UMessageLab.get(mActivity);
			        	messageitem=new UMessage();							    
					   	
					   	// With no loaded user, the login screen opens and nothing is recorded or
					   	// sent.
					   	if (mBWUser==null) {
							mIntent= new Intent(mActivity, ULoginCrimeActivity.class);
	                    	startActivity(mIntent);
			        	} else {                	
	
		                    // get Date & Time
		                    uJoinedDate=new Date();
		                    // Both strings come from one Date, so the date and time of a message
		                    // always agree.
		                    ServerDate=sdf.format(uJoinedDate);
		                    ServerTime=stf.format(uJoinedDate);

		                    messageitem.setUMessageOtherUserName(BWOUStringID);
		                    messageitem.setUMessageOtherDisplayName(BWOUSERNAME);
		                    messageitem.setUMessageOtherProfilePicture(BWOUpictures);
		                    							    	
		                    messageitem.setUMessageUserName(BWUStringID);
		                    messageitem.setUMessageDisplayName(mBWUser.getBWUserName());
		                    messageitem.setUMessageProfilePicture(mBWUser.getBWUprofilepictures());															    	
							    	
		                    messageitem.setUMessage(uMessage);
						    messageitem.setUMessageDate(ServerDate);
						    messageitem.setUMessageTime(ServerTime);
								    	 							    	
						    // Added to the shared in-memory list before the network calls, so it
						    // stays there whatever they return.
						    UMessageLab.get(mActivity).getUMessage().add(messageitem);
						    						        	
			        	    // First request: option 9 with both parties' IDs, pictures and display
			        	    // names plus the text and timestamp, and the join date reuses
			        	    // ServerDate; every exception is caught and dropped, so the second
			        	    // request runs regardless.
			        	    try {
			        	    	// 9. Insert Message 
			        	    	RunUrl = Uri.parse(ENDPOINT_MESSAGES_COMMENTS)
			            			.buildUpon()
			            			.appendQueryParameter(GETOPTION, PARAMS_OPTION_9)
			            			.appendQueryParameter(GETUSERUN, BWUStringID)
			            			.appendQueryParameter(GETOTHERUSERUN, BWOUStringID)
			            			.appendQueryParameter(GETUSERPROFPIC, mBWUser.getBWUprofilepictures())
			    			    	.appendQueryParameter(GETOTHEREUSERPROFPIC, BWOUpictures)			            			
			        				.appendQueryParameter(GETUSERDISPLAYNAME, mBWUser.getBWUserName())
			        				.appendQueryParameter(GETOTHERUSERDISPLAYNAME, BWOUSERNAME)
			        				
			        				.appendQueryParameter(GETUMESSAGE, uMessage)
			        				.appendQueryParameter(GETUMESSAGEDATE, ServerDate)
			        				.appendQueryParameter(GETUMESSAGETIME, ServerTime)
			        				.appendQueryParameter(GETUSERJOINDATE, ServerDate)
			            			.build().toString();	
			        	    	mOUBWSearchFetchr.runUrl(RunUrl);
			        	    } catch (ClientProtocolException e) {
			                } catch (IOException e) { 
			                } catch (Exception e){
			                }	 
			        	    // Second request: the same option with the user's email and display
			        	    // name instead of the party details; its errors are also dropped, so
			        	    // the success hint appears whether or not either request succeeded.
			        	    try {
			        	    	// 9. Insert Email
			        	    	RunUrl = Uri.parse(ENDPOINT_MESSAGES_COMMENTS)
			            			.buildUpon()
			            			.appendQueryParameter(GETOPTION, PARAMS_OPTION_9)
			            			.appendQueryParameter(GETUSEREMAIL, mBWUser.getBWUserEmail())			            			
			        				.appendQueryParameter(GETUSERDISPLAYNAME, mBWUser.getBWUserName())				        				
			        				.appendQueryParameter(GETUMESSAGE, uMessage)
			        				.appendQueryParameter(GETUMESSAGEDATE, ServerDate)
			        				.appendQueryParameter(GETUMESSAGETIME, ServerTime)
			        				.appendQueryParameter(GETUSERJOINDATE, ServerDate)
			            			.build().toString();	
			        	    	mOUBWSearchFetchr.runUrl(RunUrl);
			        	    } catch (ClientProtocolException e) {
			                } catch (IOException e) { 
			                } catch (Exception e){
			                }							                    							    	
			        		// Cleared before the hint is shown, since the watcher hides the label
			        		// whenever the text changes.
			        		sendmessageeditText.setText("");
			        		// sent: an empty box must not send it again
			        		uMessage = null;
							mErrorTextView.setText(R.string.user_contact_us_success_hint);
							mErrorTextView.setVisibility(View.VISIBLE);	
			        	}
			        }
		        }
	        }
	        }
	    });			
		return contactusView;	    
	    
	}
	
	@Override 
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A count of 3 sets the title to "3 " and shows the item; at 0 or below the item keeps its
		// inflated state.
		MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
		if (countnewMessage>0 )
        {
			toggleMessageItem.setTitle(countnewMessage+" ");
			toggleMessageItem.setVisible(true);
        }		 
	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    // Adds the shared menu used by the app's fragments to this screen's action bar.
	    inflater.inflate(R.menu.menu_bw_fragment, menu);
	    
	} 

	@SuppressLint("NewApi")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case R.id.menu_item_search:
        	mIntent = new Intent(getActivity(), OUBWListActivity.class);
            startActivity(mIntent);
            return true;
        case R.id.menu_item_messages:
              // The three polling alarms are switched on before the messages screen opens.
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
    		mIntent= new Intent(mActivity, BWUFeedActivity.class);
    		startActivity(mIntent);	    				    				    		
            return true;
        case R.id.menu_item_profile:
        	mIntent= new Intent(mActivity, BWUTabActivity.class);  
        	startActivity(mIntent);    				    			
        	return true;
        case R.id.menu_item_preferences:
    				mIntent= new Intent(mActivity, UPreferenceStartActivity.class);  
                	startActivity(mIntent);    				    				    		
            return true;     
        case R.id.menu_item_contactus:
            // This screen is already showing, so the selection is consumed with no action.
            return true;   
        case R.id.menu_item_logout:
        	mIntent= new Intent(mActivity, ULoginCrimeActivity.class);
        	startActivity(mIntent);
            return true;
        default:
            // Any item not handled above goes to the default Fragment handling.
            return super.onOptionsItemSelected(item);
    	}
	}	
		
}
