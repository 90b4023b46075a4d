/*
 * Extends the stock media controller with two image buttons pinned to its top right corner: one
 * toggles full screen, the other saves the current post's media to external storage. setAnchorView
 * builds both after the standard layout, the full-screen button first and then the download
 * button. The download button loads the post from BWOUserLab using the index stored under
 * "mediabwouserindex". Full-screen state lives in the PREF_FULL_SCREEN preference as the string
 * "true" or "false". Entering full screen stores the post's index and starts
 * BWUFullScreenActivity; leaving it finishes the hosting activity.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Only a (Context, Activity) constructor exists, so the lint check for the standard View
 * constructors is suppressed; the Activity is used to read preferences, start and finish screens
 * and show toasts.
 */
@SuppressLint("ViewConstructor")
class CustomVideoController extends MediaController {
	
	private Context mContext;
	private Activity mActivity;
	private Intent mIntent;
	/**
	 * Preference key whose string value, "true" or "false", is read when the button is built and
	 * written on every click.
	 */
	public static final String PREF_FULL_SCREEN = "fullScreen";
    /**
     * Snapshot of the preference taken when the button is built; clicks read it but do not change
     * it, so only the next controller built sees the new state.
     */
    private boolean full = false;
    private String mfullScreen;
	private ImageButton DownloadBtn;
    private BWOUser mBWOUser;
    private ArrayList<BWOUser> mBWOUseritems;
    private OUBWSearchFetchr mOUBWSearchFetchr;
    
    private static final String TOAST_FILE_DOWNLOADED = "File Downloaded";
    
  //media type
  	private String MEDIA_TYPE_PHOTO = "photo";
  	private String MEDIA_TYPE_VIDEO = "video";
  	private String MEDIA_TYPE_AUDIO = "audio";
  	/**
  	 * Static, so shared by every instance; each download click overwrites it.
  	 */
  	private static String mediaType;
  	private String MEDIA_TYPE_TEXT = "text";
    /**
     * These persist across clicks: a media type matching none of the three cases keeps the
     * previous filePath, and a path that neither branch below handles (no "/" and no ".") keeps
     * the previous name and extension, initially "".
     */
    private String filePath = "";
    private String fileName = "";
    private String file_extn = "";
	private String parentdir;
	private String userfoldername;
	private int mediaSize = 0;
	/**
	 * Position of the post in BWOUserLab's list, stored as a string; static like mediaType.
	 */
	private static String mediaindex;
	private static String mediaUrl;
	private String mDownload;
	private Uri mUri;
	private Bitmap mBitmap;
	private int getposition;
	
	private ImageButton fullScreenBtn;
	private static final String TAG = "CustomVideoController";
	
	public CustomVideoController(Context context, Activity activity) {
        super(context);
        mContext = context;
        mActivity = activity;
        // Built once and reused each time full screen is entered.
        mIntent = new Intent(mActivity, BWUFullScreenActivity.class);
    }
	
	@Override
	public void hide () {
        super.hide();
    }

  @Override 
  public void show (int timeout) {
        // Set the timeout to 0 to show controller which will not hide on display
	super.show(0);
  }
  
  @Override
  public void setAnchorView(View view){
      super.setAnchorView(view);
      // MediaController is a FrameLayout, so gravity pins each button to the top right over the
      // standard controls.
      LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
      frameParams.setMargins( 12, 14, 10,12);
      // The full-screen button is built before DownloadBtn() assigns mBWOUser; this works because
      // its click handler reads mBWOUser only later, once both buttons exist.
      View v = AddFullScreenBtn();
      addView(v, frameParams);
      
      LayoutParams frameParamsDownloadBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      frameParamsDownloadBtn.gravity = Gravity.TOP | Gravity.RIGHT;
      // A right margin of 90, against 10 for the full-screen button, places the download button to
      // its left instead of on top of it.
      frameParamsDownloadBtn.setMargins( 12, 14, 90,12);
      View vDownloadBtn = DownloadBtn();
      addView(vDownloadBtn, frameParamsDownloadBtn);
      
  }
  
    private View AddFullScreenBtn() {
    	
    	// Defaults to "false" when the preference was never written.
    	mfullScreen = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString(CustomVideoController.PREF_FULL_SCREEN,"false");
		if(mfullScreen.equals("true")){
			full = true;
		} else {
			full = false;
		}
      	fullScreenBtn = new ImageButton(mContext);
		if(!full){
  			fullScreenBtn.setImageResource(R.drawable.ic_media_fullscreen_stretch);
		} else {
  			fullScreenBtn.setImageResource(R.drawable.ic_media_fullscreen_shrink);
		}
		fullScreenBtn.setBackgroundColor(Color.TRANSPARENT);
    	fullScreenBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // handle button activities
		        if(full){
  		        	// Leaving full screen closes the hosting activity.
  		        	fullScreenBtn.setImageResource(R.drawable.ic_media_fullscreen_stretch);
  		        	mfullScreen = "false";
  		        	mActivity.finish();
		        } else {
		        	fullScreenBtn.setImageResource(R.drawable.ic_media_fullscreen_shrink);
		        	mfullScreen = "true";
		        	// the opened screen shows this controller's own post
		        	PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
		        	.putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser)).commit();
		        	// The index is committed before the activity starts, so the new screen's
		        	// controller can read it in DownloadBtn().
		        	mActivity.startActivity(mIntent);
		        }
		        // store the full screen preference
		        PreferenceManager.getDefaultSharedPreferences(mActivity)
				.edit()
				.putString(PREF_FULL_SCREEN,mfullScreen)
				.commit();

		    }
		});
    	return fullScreenBtn;
    }
    
    private View DownloadBtn() {
        
    	// Null if no index was ever stored; the value must parse as an int within the list's
    	// range.
    	mediaindex = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString("mediabwouserindex",null);
        BWOUserLab.get(mActivity);
        mBWOUser = BWOUserLab.get(mActivity).getBWOUsers().get(Integer.parseInt(mediaindex));
    	mOUBWSearchFetchr = new OUBWSearchFetchr();
    	
    	DownloadBtn = new ImageButton(mContext);
	    DownloadBtn.setImageResource(R.drawable.ic_menu_save);
	    DownloadBtn.setBackgroundColor(Color.TRANSPARENT);
	    DownloadBtn.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        // handle button activities
		    	if(mBWOUser != null){
		        	mediaType = mBWOUser.getBWOUmediatype();
		        	if (mediaType.equals(MEDIA_TYPE_PHOTO) ){
		      			filePath = mBWOUser.getBWOUpictures();
		        	}
		        	if (mediaType.equals(MEDIA_TYPE_VIDEO) ){
		      			filePath = mBWOUser.getBWOUvideos();
		        	}
		        	if (mediaType.equals(MEDIA_TYPE_AUDIO) ){
		      			// Audio posts use the same getter as video posts.
		      			filePath = mBWOUser.getBWOUvideos();
		        	}	
		            if(filePath != null){
		          	  // For ".../media/clip.mov" the last dot follows the last slash, giving
		          	  // extension "mov" and name "clip".
		          	  if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) { // the last segment has an extension
		          	  file_extn = filePath.substring(filePath.lastIndexOf(".")+1);
		          	  fileName = filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf("."));
		          	  }
		          	  // For ".../media/" or ".../media/clip" the extension becomes "mp4" and the
		          	  // name a millisecond timestamp; the second test also covers a dot that
		          	  // appears only in an earlier segment.
		          	  if (filePath.length() == filePath.lastIndexOf("/")+1 || filePath.lastIndexOf(".") < filePath.lastIndexOf("/")){ // no name, or no extension
		          		  file_extn = "mp4";
		          	      fileName = String.valueOf(System.currentTimeMillis());      		  
		          	  }
		          	  if (file_extn != null && fileName != null && filePath != null){
		              	    
		              	    parentdir = Environment.getExternalStorageDirectory().toString(); 
				            // Avoids a doubled slash. "/sdcard" + "/Belrefen/" and "/sdcard/" +
				            // "Belrefen/" both give "/sdcard/Belrefen/".
				            if(parentdir.length() == parentdir.lastIndexOf("/")+1){
				            	userfoldername = "Belrefen/";
				            } else {
				            	userfoldername = "/Belrefen/";
				            }                	
		              	    try{
		              	    	// The toast appears before downloadUrl runs, and any exception
		              	    	// from the call is caught with no further action.
		              	    	Toast.makeText(mActivity, TOAST_FILE_DOWNLOADED, Toast.LENGTH_LONG).show();
		              	    	// Saves into the Belrefen folder under external storage as
		              	    	// fileName + "." + file_extn, for example "clip.mov".
		              	    	mOUBWSearchFetchr.downloadUrl(filePath, parentdir + userfoldername, fileName + "." + file_extn);
		              	    }catch (FileNotFoundException e) {
		              	    }catch (ClientProtocolException e) {
		              	    }  catch (IOException e) {
		              	    }
		              	    catch (Exception e) {
		              	    }       
		          	  }
		            }	
                    
		    	}
		    	
		    }
		});
	    
	    return DownloadBtn;
    }
    

}
