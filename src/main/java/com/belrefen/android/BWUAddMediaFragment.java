/*
 * Lets a signed-in user post a photo, video, GIF, audio file, web link or text-only entry, with a
 * description and hashtag tags, to one upload endpoint. onAttach sends the user to a start screen
 * when no stored user can be matched. onCreateView wires text watchers that copy the description
 * and tags into fields, and buttons that check those fields before starting a picker or a send. A
 * picked file goes through onActivityResult, which finds its path, extension and size, then
 * uploadbase64, which Base64-encodes it, then the uploadToServer task, which POSTs form fields
 * with option 2. A link skips the file steps and goes to uploadToServer directly; a text post
 * instead builds a query URL with option 4 and hands it to mOUBWSearchFetchr.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Fields below are shared by the click handlers, the picker result and the background upload;
 * mediaType, filePath, fileName, file_extn, mediaSize and filesrcbase64 describe the single item
 * being prepared, and a value that a new pick or link does not rewrite carries over from the
 * previous one.
 */
public class BWUAddMediaFragment extends VisibleFragment {
	private static final String TAG = "BWUAddMediaFragment";
	private Intent mIntent;
	private String RunUrl;
	private Activity mActivity;
	private ImageView mClosePageImageView;
	private OUBWSearchFetchr mOUBWSearchFetchr;
	private BWUser mBWUser;
	private UUID BWUID;
	/**
	 * Stored user name from preferences; it must be in UUID form to be parsed into BWUID, and it
	 * is sent as GETUSERUN with every post.
	 */
	private String BWUStringID;
	private Spinner spinner;
	private String[] spinnerItems;
	private ArrayAdapter<String> spinnerAdapter;
	private String spinnerSelectedItem ;
	private EditText mFileDescriptionEditText;
	private EditText mFileTagsEditText;
	private EditText mFileLinksEditText;
	private TextView mErrorTextView;
	private ImageView mFileLinksImageView;
	private ImageView mFileLinksImageView1;
	private Button mFileLinksSendButton;	
	private ImageView addphoto;
	private ImageView addvideo;
	private ImageView addaudio;
	private ImageView addlinks;
	private ImageView addgif;
	private ImageView addText;

	
	/**
	 * These strings are compared against mediaType with equals and are also the values sent as
	 * GETFILETYPE.
	 */
	private String MEDIA_TYPE_PHOTO = "photo";
	private String MEDIA_TYPE_VIDEO = "video";
	private String MEDIA_TYPE_AUDIO = "audio";
	private String MEDIA_TYPE_TEXT = "text";
	/**
	 * One request code serves every picker, so onActivityResult tells photo, video and audio apart
	 * by mediaType, not by this code.
	 */
	private int REQUEST_MEDIA = 1;	
	private Uri mUri;
	private int column_index ;
	/**
	 * Empty means no type chosen yet; set by a picker button, by the extension of a typed link, or
	 * by the spinner, and the Send button refuses to post while it is empty.
	 */
	private String mediaType = "";
	/**
	 * File size in bytes, narrowed to int; compared with the 15500000-byte limit and sent as
	 * GETFILESIZE.
	 */
	private int mediaSize = 0 ;
	
	/**
	 * Kept in step with the two edit texts by their watchers; an empty value or tags without '#'
	 * block every kind of post.
	 */
	private String mpictureDescription = "";
	private String mpictureTags = "";


	/**
	 * Values sent under GETOPTION: 2 with the form POST in uploadToServer, 4 with the text-only
	 * query URL.
	 */
	private static final String PARAMS_OPTION_2 = "2";
	private static final String PARAMS_OPTION_4 = "4";
	
	//Set the need Encoded Date Elements
	private Date uJoinedDate = new Date();
	/**
	 * Formatted once when the fragment is built and refreshed again just before each send, so the
	 * date sent is the send time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String ServerDate = sdf.format(uJoinedDate);	
	private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
	private String ServerTime = stf.format(uJoinedDate);

	/**
	 * Parameter names used as form keys in the POST and as query keys in the text URL, so both
	 * paths share one naming.
	 */
	private static final String GETOPTION = "getOption";
	private static final String GETUSERUN = "getUSERUN";
	private static final String GETUSERJOINDATE = "getUSERJOINDATE";

	private static final String GETFILETYPE = "getFILETYPE";
	private static final String GETFILEDESCRIPTION = "getFILEDESCRIPTION";
	private static final String GETFILETAGS = "getFILETAGS";
	private static final String GETFILEURL = "getFILEURL";

	private static final String GETFILESRC = "getFILESRC";
	private static final String GETFILESIZE = "getFILESIZE";

	private static final String GETFILENAME = "getFILENAME";
	private static final String GETFILEEXT = "getFILEEXT";

	private String filePath = "";
	private String fileName = "";
	private String file_extn = "";	
	/**
	 * Stays empty until a file is encoded and is set to null after every upload attempt; the POST
	 * adds GETFILESRC only when it is neither.
	 */
	private String filesrcbase64 = "";

	private static final String ENDPOINT = "https://upload.example/app/MANAGEimg.php";


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		
		//Get User ID
		BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("userName", null);
		
		//Check if User is not logged in
		if (null != BWUStringID) {
			if (BWUStringID.equals("")) {
				mIntent = new Intent(mActivity, UStartCrimeActivity.class);
				startActivity(mIntent);
			} else {// ELSE IDENTIFY USER				
				// UUID.fromString throws IllegalArgumentException for a string not in UUID form,
				// so the stored name must have that shape.
				BWUID = UUID.fromString(BWUStringID);
				BWUserLab.get(mActivity);
				mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
				
				if (mBWUser == null) {	
					mIntent = new Intent(mActivity, UStartCrimeActivity.class);
					startActivity(mIntent);	
				} 
			}
		} else {
			mIntent = new Intent(mActivity, UStartCrimeActivity.class);
			startActivity(mIntent);	
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		// Retaining the instance keeps these fields, including typed text and picked file state,
		// across configuration changes such as rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		//ASYNCTASK SEARCH
		mOUBWSearchFetchr = new OUBWSearchFetchr();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View addmediaView = inflater.inflate(R.layout.fragment_addmedia, parent, false);
		
		mErrorTextView = (TextView)addmediaView.findViewById(R.id.user_error_textView);

		mFileDescriptionEditText = (EditText)addmediaView.findViewById(R.id.user_addmedia_title_editText);
		// Any keystroke hides the error line; afterTextChanged then copies the full text, so
		// mpictureDescription always matches the box.
		mFileDescriptionEditText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}
			public void afterTextChanged(Editable c) {
				if (c != null) {
					mpictureDescription = c.toString();
				}
			}
		});
		
		mFileTagsEditText = (EditText)addmediaView.findViewById(R.id.user_addmedia_tags_editText);
		mFileTagsEditText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
			}
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}
			public void afterTextChanged(Editable c) {
				if (c != null) {
					mpictureTags = c.toString();
				}
			}
		});

		addphoto = (ImageView) addmediaView.findViewById(R.id.addmedia_photos_imageView1);
		// Photo, video, GIF and audio buttons share one check: description and tags non-empty,
		// then tags containing '#'; tags "cats" show the hint, "#cats" opens the picker.
		addphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				if (mpictureDescription != null && mpictureTags != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("") ) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {
							mIntent = new Intent(Intent.ACTION_PICK);
							mIntent.setType("image/*");
							// mediaType is set before the picker starts because onActivityResult
							// chooses its path lookup and extension list from it.
							mediaType = MEDIA_TYPE_PHOTO;
							startActivityForResult(mIntent, REQUEST_MEDIA);
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);				
				}						
			}
		});	
		
		addvideo = (ImageView) addmediaView.findViewById(R.id.addmedia_videos_imageView);
		addvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				if (mpictureDescription != null && mpictureTags != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("") ) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {
							mIntent = new Intent(Intent.ACTION_GET_CONTENT);
							mIntent.setType("video/*");
							mediaType = MEDIA_TYPE_VIDEO;
							startActivityForResult(mIntent, REQUEST_MEDIA);						
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);				
				}						
			}
		});	
		
		addgif = (ImageView) addmediaView.findViewById(R.id.addmedia_gif_imageView);
		addgif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				if (mpictureDescription != null && mpictureTags != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("") ) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {
							mIntent = new Intent(Intent.ACTION_GET_CONTENT);
							mIntent.setType("image/gif");
							// GIF picks are labelled video, and "gif" is in the video extension
							// list in onActivityResult, so a .gif passes that check and its data
							// is sent.
							mediaType = MEDIA_TYPE_VIDEO;
							startActivityForResult(mIntent, REQUEST_MEDIA);
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);				
				}						
			}
		});	
		
		addaudio = (ImageView) addmediaView.findViewById(R.id.addmedia_audio_imageView);
		addaudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				if (mpictureDescription != null && mpictureTags != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("") ) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {						
							mIntent = new Intent(Intent.ACTION_GET_CONTENT);
							mIntent.setType("audio/*");
							mediaType = MEDIA_TYPE_AUDIO;
							startActivityForResult(mIntent, REQUEST_MEDIA);
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);				
				}						
			}
		});	
		
		addlinks = (ImageView) addmediaView.findViewById(R.id.addmedia_links_imageView);		
		mFileLinksImageView = (ImageView)addmediaView.findViewById(R.id.user_addmedia_links_imageView);	
		mFileLinksImageView1 = (ImageView)addmediaView.findViewById(R.id.user_addmedia_links_imageView1);
		mFileLinksEditText = (EditText)addmediaView.findViewById(R.id.user_addmedia_links_editText);
		mFileLinksSendButton = (Button) addmediaView.findViewById(R.id.user_addmedia_links_button);
		
		
		// Only reveals the link row; the link text and the Send button do their own checks.
		addlinks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				
				mFileLinksImageView.setVisibility(View.VISIBLE);
				mFileLinksEditText.setVisibility(View.VISIBLE);
				mFileLinksSendButton.setVisibility(View.VISIBLE);						
			}
		});	
		
		mFileLinksEditText = (EditText)addmediaView.findViewById(R.id.user_addmedia_links_editText);
		mFileLinksEditText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				mErrorTextView.setVisibility(View.INVISIBLE);
				
			}
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}
			public void afterTextChanged(Editable c) {
				if (c.toString().length() > 3 && c.toString().indexOf("http") != -1 && c.toString().indexOf(".") != -1 ) {
					if (c != null) {
						filePath = c.toString();
						fileName = String.valueOf(System.currentTimeMillis());
						if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
							fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
						}
						if (filePath.lastIndexOf("/") != filePath.length() - 1) {
							fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
						}
						
						if (filePath.indexOf(".") != -1) {
							file_extn = filePath.substring(filePath.lastIndexOf(".") + 1);
						}	
						
						// Extension matching is case-sensitive, so "jpg" and "JPG" match but "Jpg"
						// matches no list.
						if (file_extn.equals("img") || file_extn.equals("jpg") || file_extn.equals("jpeg") 
								|| file_extn.equals("png") || file_extn.equals("webp") 
								|| file_extn.equals("heic") || file_extn.equals("heif")
								|| file_extn.equals("IMG") || file_extn.equals("JPG") || file_extn.equals("JPEG") 
								|| file_extn.equals("PNG") || file_extn.equals("WEBP") 
								|| file_extn.equals("HEIC") || file_extn.equals("HEIF") 								
								) {
							mediaType = MEDIA_TYPE_PHOTO;
						}
						
						if (file_extn.equals("mp4") || file_extn.equals("3gp") || file_extn.equals("webm") 
								|| file_extn.equals("mkv") || file_extn.equals("gif") || file_extn.equals("avi") 
								|| file_extn.equals("mov")
								|| file_extn.equals("MP4") || file_extn.equals("3GP") || file_extn.equals("WEBM") 
								|| file_extn.equals("MKV") || file_extn.equals("GIF") || file_extn.equals("AVI") 
								|| file_extn.equals("MOV")
								) {
							mediaType = MEDIA_TYPE_VIDEO;
						}	
						
						// The audio test runs after the video test, so "3gp" and "mkv", listed in
						// both, end up as audio.
						if (file_extn.equals("3gp") 
								|| file_extn.equals("m4a") || file_extn.equals("ts") 
								|| file_extn.equals("flac") || file_extn.equals("gsm") || file_extn.equals("mid") 
								|| file_extn.equals("xmf")
								|| file_extn.equals("mxmf") || file_extn.equals("rtttl") || file_extn.equals("rtx") 
								|| file_extn.equals("ota") || file_extn.equals("imy") || file_extn.equals("mp3") 
								|| file_extn.equals("mkv") || file_extn.equals("wav") || file_extn.equals("ogg")
								|| file_extn.equals("3GP")
								|| file_extn.equals("M4A") || file_extn.equals("TS") 
								|| file_extn.equals("FLAC") || file_extn.equals("GSM") || file_extn.equals("MID") 
								|| file_extn.equals("XMF")
								|| file_extn.equals("MXMF") || file_extn.equals("RTTTL") || file_extn.equals("RTX") 
								|| file_extn.equals("OTA") || file_extn.equals("IMY") || file_extn.equals("MP3") 
								|| file_extn.equals("MKV") || file_extn.equals("WAV") || file_extn.equals("OGG")
								) {
							mediaType = MEDIA_TYPE_AUDIO;
						}
						
						// An extension in no list leaves mediaType as it was, so the spinner and
						// its icon appear only when no type had been set before; spinner is
						// assigned later in onCreateView, but this watcher runs only after the
						// view is built.
						if(mediaType == null) {
							mFileLinksImageView1.setVisibility(View.VISIBLE);
							spinner.setVisibility(View.VISIBLE);
						} else if(mediaType.equals("")) {
							mFileLinksImageView1.setVisibility(View.VISIBLE);
							spinner.setVisibility(View.VISIBLE);
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error_links_hint);
					mErrorTextView.setVisibility(View.VISIBLE);				
				}						
			}
		});	
		
		//Assign Spinner Data
		spinnerItems = mActivity.getResources().getStringArray(R.array.user_addmedia_mediatype_array);
		
		//Identify spinner in xml
		spinner = (Spinner)addmediaView.findViewById(R.id.user_addmedia_spinner);
		spinnerAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setPromptId(R.string.user_addmedia_links_spinner_label);
		spinner.setAdapter(spinnerAdapter);
		
		//Take the media type from the selected spinner item
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Position 0 is the prompt entry, which the spinner also reports when first
					// laid out; skipping it stops the prompt text from becoming mediaType.
					if (position != 0) {//Don't select prompt
						spinnerSelectedItem = spinnerItems[position];
						// The array entry text is used as mediaType and sent as GETFILETYPE
						// unchanged.
						mediaType = spinnerSelectedItem;
					}		
				}	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
				}
		});
		
		//Set Onclick for the button "Send" after selecting links
		mFileLinksSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				// Unlike the picker buttons, Send also requires a media type, which the link
				// extension or the spinner supplies.
				if (mpictureDescription != null && mpictureTags != null && mediaType != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("") || mediaType.equals("")) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {
							//Upload link to server
							new uploadToServer(ENDPOINT).execute();							
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);
				}								
			}
		});

		//Set Onclick  the button "Add Text"
		addText = (ImageView) addmediaView.findViewById(R.id.addmedia_text_imageView);
		addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				mErrorTextView.setVisibility(View.INVISIBLE);
				// The text hint shows first; a failed check below replaces it with an error.
				mErrorTextView.setText(R.string.user_addmedia_text_hint);
				mErrorTextView.setVisibility(View.VISIBLE);
				if (mpictureDescription != null && mpictureTags != null) {
					if (mpictureDescription.equals("") || mpictureTags.equals("")) {
						mErrorTextView.setText(R.string.user_error);
						mErrorTextView.setVisibility(View.VISIBLE);
					} else {
						if (mpictureTags.indexOf("#") == -1) {
							mErrorTextView.setText(R.string.user_addmedia_tags_hint);
							mErrorTextView.setVisibility(View.VISIBLE);
						} else {
							try {
								//Initiate Current Date and Time for Server
								uJoinedDate = new Date();
								ServerDate = sdf.format(uJoinedDate);
								ServerTime = stf.format(uJoinedDate);
							
								// appendQueryParameter percent-encodes each value, so spaces and
								// '#' in the description or tags survive in the URL; mediaType is
								// sent as it currently stands, even when empty.
								RunUrl =  Uri.parse(ENDPOINT).buildUpon()
								.appendQueryParameter(GETOPTION, PARAMS_OPTION_4)
								.appendQueryParameter(GETFILETYPE, mediaType)
								.appendQueryParameter(GETUSERUN, BWUStringID)
								.appendQueryParameter(GETFILEDESCRIPTION, mpictureDescription)
								.appendQueryParameter(GETFILETAGS, mpictureTags)		
								.appendQueryParameter(GETUSERJOINDATE, ServerDate)
								.build().toString();
								mOUBWSearchFetchr.runUrl(RunUrl);
								
							} catch (FileNotFoundException e) {
							} catch (ClientProtocolException e) {
							} catch (IOException e) {
							} catch (Exception e) {
							}							
						}
					}
				} else {					
					mErrorTextView.setText(R.string.user_error);
					mErrorTextView.setVisibility(View.VISIBLE);
				}								
			}
		});
		
		//Finish Activity and close page by clicking on the close image
		mClosePageImageView = (ImageView)addmediaView.findViewById(R.id.user_addmedia_close_imageView);
		mClosePageImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Closes the hosting activity, which takes this fragment with it.
				mActivity.finish();	
			}
		});
		
		return addmediaView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or another request code leaves all state as it was.
		if (requestCode == REQUEST_MEDIA && resultCode == Activity.RESULT_OK) {					

			if (mediaType.equals(MEDIA_TYPE_PHOTO)) 
			{
				mUri = data.getData();
				filePath = getImgPath(mUri);
				fileName = String.valueOf(System.currentTimeMillis());
			} 
			if (mediaType.equals(MEDIA_TYPE_VIDEO)) 
			{
				mUri = data.getData();
				filePath = getVideoPath(mUri);
				fileName = String.valueOf(System.currentTimeMillis());
			}
			if (mediaType.equals(MEDIA_TYPE_AUDIO)) 
			{
				mUri = data.getData();
				// Audio reuses getVideoPath, which reads the same DATA column for the picked item.
				filePath = getVideoPath(mUri);
				fileName = String.valueOf(System.currentTimeMillis());
			}		
			// A picked item with no path in its DATA column gives null here; stopping avoids the
			// string calls below.
			if (filePath == null) { // the picked item has no file path to read
				mErrorTextView.setText(R.string.user_error);
				mErrorTextView.setVisibility(View.VISIBLE);
				return;
			}
			
			// A path with no '.' leaves file_extn at its earlier value.
			if (filePath.indexOf(".") != -1) {
				file_extn = filePath.substring(filePath.lastIndexOf(".") + 1);
			}	
			// the limit below judges the picked file
			mediaSize = (int) new File(filePath).length();
			
			// The limit is strict: 15000000 bytes uploads, 15500000 or more does not, and a file
			// failing the type or size test is dropped with no message.
			if (mediaType.equals(MEDIA_TYPE_PHOTO) && (
					file_extn.equals("img") || file_extn.equals("jpg") || file_extn.equals("jpeg") 
					|| file_extn.equals("png") || file_extn.equals("webp") 
					|| file_extn.equals("heic") || file_extn.equals("heif") 
					|| file_extn.equals("IMG") || file_extn.equals("JPG") || file_extn.equals("JPEG") 
					|| file_extn.equals("PNG") || file_extn.equals("WEBP") 
					|| file_extn.equals("HEIC") || file_extn.equals("HEIF") 
					)
					&& mediaSize < 15500000
					) {
				uploadbase64(filePath, ENDPOINT);
			}
			
			if (mediaType.equals(MEDIA_TYPE_VIDEO) && (
					file_extn.equals("mp4") || file_extn.equals("3gp") || file_extn.equals("webm") 
					|| file_extn.equals("mkv") || file_extn.equals("gif") || file_extn.equals("avi") 
					|| file_extn.equals("mov")
					|| file_extn.equals("MP4") || file_extn.equals("3GP") || file_extn.equals("WEBM") 
					|| file_extn.equals("MKV") || file_extn.equals("GIF") || file_extn.equals("AVI") 
					|| file_extn.equals("MOV")
					)
					&& mediaSize < 15500000
					) {
				uploadbase64(filePath, ENDPOINT);	
			}	

			// This audio list also accepts "mp4" and "MP4"; a type chosen here must still match
			// its own list or nothing is sent.
			if (mediaType.equals(MEDIA_TYPE_AUDIO) && (
					file_extn.equals("3gp") 
					|| file_extn.equals("mp4") 
					|| file_extn.equals("m4a") || file_extn.equals("ts") 
					|| file_extn.equals("flac") || file_extn.equals("gsm") || file_extn.equals("mid") 
					|| file_extn.equals("xmf")
					|| file_extn.equals("mxmf") || file_extn.equals("rtttl") || file_extn.equals("rtx") 
					|| file_extn.equals("ota") || file_extn.equals("imy") || file_extn.equals("mp3") 
					|| file_extn.equals("mkv") || file_extn.equals("wav") || file_extn.equals("ogg")
					|| file_extn.equals("3GP")
					|| file_extn.equals("MP4") 
					|| file_extn.equals("M4A") || file_extn.equals("TS") 
					|| file_extn.equals("FLAC") || file_extn.equals("GSM") || file_extn.equals("MID") 
					|| file_extn.equals("XMF")
					|| file_extn.equals("MXMF") || file_extn.equals("RTTTL") || file_extn.equals("RTX") 
					|| file_extn.equals("OTA") || file_extn.equals("IMY") || file_extn.equals("MP3") 
					|| file_extn.equals("MKV") || file_extn.equals("WAV") || file_extn.equals("OGG")
					)
					&& mediaSize < 15500000
					) {
				uploadbase64(filePath, ENDPOINT);
			}		
		}
	}

	/**
	 * managedQuery returns a cursor the activity manages; moveToFirst assumes one row, and the
	 * DATA column can be null, which onActivityResult checks. Also writes column_index.
	 */
	public String getImgPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = mActivity.managedQuery(uri, projection, null, null, null);
		column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/**
	 * Takes the DATA path from a managed query, then overwrites it with the first row of a fresh
	 * ContentResolver query when that returns a cursor, closing that one itself.
	 */
	public String getVideoPath(Uri uri) {
		String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
		Cursor cursor = mActivity.managedQuery(uri, projection, null, null, null);
		column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		String VideoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

		//Take the path of the picked item's row from a fresh query
		Cursor c = mActivity.getContentResolver().query(uri, projection, 
				null, null, null);
		if (c != null) {
			c.moveToFirst();
			VideoPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			while (c.moveToNext()) {
			}
			c.close();
		}

		return VideoPath;
	}

	/**
	 * Reads and encodes the whole file on the calling thread; only the HTTP POST runs in the
	 * background.
	 */
	private void uploadbase64(String mmediaPath, String mUrl) {
		File tempFile = new File(mmediaPath); 
		
		//Check the size of the media
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(tempFile);
			// For a FileInputStream available() gives the bytes left to read, so mediaSize is
			// replaced by the size seen when opening the stream.
			mediaSize = inputStream.available();
		} catch(Exception exception) {
			mErrorTextView.setText(R.string.user_error); // nothing to read, nothing is sent
			mErrorTextView.setVisibility(View.VISIBLE);
			return;
		}
		
		// At least one byte, because read into a zero-length buffer returns 0 and never -1, so an
		// empty file would loop forever.
		byte[] buffer = new byte[Math.max(mediaSize, 1)];
		ByteArrayOutputStream output = new ByteArrayOutputStream();      
		try {
			for (int len; (len = inputStream.read(buffer)) != -1;) {
				output.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = output.toByteArray();

		// Base64 grows data by about four thirds, so a 3000000-byte file becomes roughly 4000000
		// characters, and DEFAULT also breaks the output into lines.
		filesrcbase64 = Base64.encodeToString(bytes, Base64.DEFAULT);

		new uploadToServer(mUrl).execute();
	}
	
	/**
	 * Runs one form POST per execute; doInBackground reads the shared fields written on the main
	 * thread, so they should not change while a send is running.
	 */
	public class uploadToServer extends AsyncTask<Void, Void, String>{
		private String mUrl;
		
		public uploadToServer (String url) {
			mUrl = url;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Reuses the error line as a status line for the whole send.
			mErrorTextView.setText(R.string.user_loading_hint);
			mErrorTextView.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params){
			//Initiate Current Date and Time for Server
			uJoinedDate = new Date();
			ServerDate = sdf.format(uJoinedDate);
			ServerTime = stf.format(uJoinedDate);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// Ten fields are always sent; GETFILESRC is added below only for a photo, video or
			// audio type that has encoded data.
			nameValuePairs.add(new BasicNameValuePair(GETOPTION, PARAMS_OPTION_2));
			nameValuePairs.add(new BasicNameValuePair(GETFILETYPE, mediaType));
			nameValuePairs.add(new BasicNameValuePair(GETFILEEXT, file_extn));
			nameValuePairs.add(new BasicNameValuePair(GETFILESIZE, String.valueOf(mediaSize)));
			nameValuePairs.add(new BasicNameValuePair(GETUSERUN, BWUStringID));
			nameValuePairs.add(new BasicNameValuePair(GETFILENAME, fileName));
			nameValuePairs.add(new BasicNameValuePair(GETFILEURL, filePath));
			nameValuePairs.add(new BasicNameValuePair(GETFILEDESCRIPTION, mpictureDescription));
			nameValuePairs.add(new BasicNameValuePair(GETFILETAGS, mpictureTags));	
			nameValuePairs.add(new BasicNameValuePair(GETUSERJOINDATE, ServerDate));

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(mUrl);	     

				if ((mediaType.equals(MEDIA_TYPE_PHOTO) || mediaType.equals(MEDIA_TYPE_VIDEO) || mediaType.equals(MEDIA_TYPE_AUDIO)) && (filesrcbase64 != null) && (!filesrcbase64.equals("")) ) {
					nameValuePairs.add(new BasicNameValuePair(GETFILESRC, filesrcbase64));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The body is read fully before the status check; a status other than 200 counts
				// as failure.
				EntityUtils.toString(response.getEntity());				
				if (response.getStatusLine().getStatusCode() != 200) return null;
			}  catch (Exception e) {				
				// Any exception from building or sending the request makes the result null, which
				// onPostExecute shows as a connection error.
				return null; // nothing reached the server
			}			
			
			return "Success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// sent: a later link carries no file
			filesrcbase64 = null;
			if (result == null) { // the form stays for another try
				mErrorTextView.setText(R.string.user_error_internet);
				mErrorTextView.setVisibility(View.VISIBLE);
				return;
			}
			// Clearing the boxes fires their watchers, which empty the stored description and tags
			// and hide the error line, so the success message must be set after.
			mFileDescriptionEditText.setText("");
			mFileTagsEditText.setText("");
			mErrorTextView.setText(R.string.user_success_hint);
			mErrorTextView.setVisibility(View.VISIBLE);			
		}
	}		
}
