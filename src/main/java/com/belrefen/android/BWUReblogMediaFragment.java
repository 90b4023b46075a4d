/*
 * Shows one media item (photo, video, audio or text) picked from the stored list of other users'
 * items, and lets the signed-in user post a comment that reblogs it to a server as a GET request.
 * onAttach reads the user id from default shared preferences and starts UStartCrimeActivity when
 * the id is absent, empty or unknown. onCreate uses a stored list index to pick the item and
 * copies its URL, item id and bitmap into static fields. onCreateView builds the viewer for that
 * media type and the done handler. The handler checks the comment and builds one of two request
 * URLs from those fields, after the spinner and an extension check may have changed the media
 * type.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * Calls setRetainInstance(true) in onCreate, so one instance, with its fields and its entered
 * comment, outlives configuration changes such as rotation.
 */
public class BWUReblogMediaFragment extends VisibleFragment {

    private static String BWOUStringID;
    private static UUID BWOUID;
    private VideoView videoView;
    private ArrayAdapter<String> spinnerAdapter;
    private String[] spinnerItems;
    private Spinner spinner;
    private String spinnerSelectedItem;
    private TextView mErrorTextView;
    private ImageView imageView, mFileLinksImageView1;
    private int currenttime;
    /**
     * Bundle key that the video's prepared callback reads for the playback position in
     * milliseconds; a missing key gives 0, the start.
     */
    private static final String KEY_INDEX = "index";
    private static final String TAG = "BWUReblogMediaFragment";
    private OUBWSearchFetchr mOUBWSearchFetchr;
    private int column_index;
    private Uri mUri;
    private static Bitmap mBitmap;
    private Activity mActivity;
    private Button mPlayButton, mStopButton;
    private TableRow mTableRowwithAudioControls;
    /**
     * getOption value for the long request, which adds file URL, extension, type, description,
     * tags and size; it is used when the item's NSFW mark is neither SFW nor NSFW.
     */
    private static final String PARAMS_OPTION_2 = "2";
    /**
     * getOption value for the short request, used when the mark is SFW or NSFW; it carries only
     * user id, item id, file name, comment and date.
     */
    private static final String PARAMS_OPTION_8 = "8";
    private static final String PARAMS_TEXT = "text";
    private Button doneButton, over18NoButton, over18YesButton;
    private EditText descriptioneditText;
    private String uComment;
    /**
     * These fields are static, so every instance of the class shares them. onCreate assigns
     * mediaUrl and mediaMIDBW for each of the four media types, and the done handler sends them.
     */
    private static String BWOUSERNAME = "", BWOUpictures = "", mediaUrl = "", mediaMIDBW = "";
    /**
     * The done handler puts this on the item when its NSFW mark is null. Because it is neither SFW
     * nor NSFW, it sends the item down the long request path.
     */
    private static String DEFAULT_MEDIA_NSFW = "NONE";
    /**
     * String form of a list position. onCreate reads it from preferences and parses it with
     * Integer.parseInt to pick the item.
     */
    private static String mediaindex;
    private LinearLayout nsfwlinearLayout;
    private Intent mIntent;
    /**
     * Base of every request. Uri.Builder appends and encodes the query parameters, so a comment
     * with spaces or ampersands arrives intact.
     */
    private static final String ENDPOINT = "https://app-server.example/belrefen/MANAGEmsgsAcomments.php";
    /**
     * Query parameter names. The short request uses getOption, getUSERUN, getMEDIAMIDBW,
     * getFILENAME, getUComment and getUSERJOINDATE; the long one adds the rest.
     */
    private static final String GETOPTION = "getOption", GETUSERUN = "getUSERUN", GETUCOMMENT = "getUComment", GETMEDIAMIDBW = "getMEDIAMIDBW", GETFILENAME = "getFILENAME";
    private static final String GETFILEURL = "getFILEURL", GETFILEEXT = "getFILEEXT", GETFILETYPE = "getFILETYPE", GETFILEDESCRIPTION = "getFILEDESCRIPTION", GETFILETAGS = "getFILETAGS";
    private static final String GETFILESIZE = "getFILESIZE", GETFILESRC = "getFILESRC", GETUSERJOINDATE = "getUSERJOINDATE";
    /**
     * onCreate and onCreateView compare the item's media type with these using equals. Only an
     * exact lower-case match selects a branch.
     */
    private String MEDIA_TYPE_PHOTO = "photo", MEDIA_TYPE_VIDEO = "video", MEDIA_TYPE_AUDIO = "audio", MEDIA_TYPE_TEXT = "text";
    private String BWUStringID, BWUSERNAME = "", BWUpictures = "", RunUrl;
    private BWOUser mBWOUser;
    private BWUser mBWUser;
    private UUID BWUID;
    /**
     * Formatted at construction into ServerDate and ServerTime. The short request path refreshes
     * all three on each tap.
     */
    private Date uJoinedDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
    private String ServerTime = stf.format(uJoinedDate);
    /**
     * These start empty and onCreate fills them from the item. mediaType can later change through
     * the spinner or the extension check, and the long request sends its value at that moment.
     */
    private String mpictureDescription = "", mpictureTags = "", mediaType = "";
    /**
     * Sent as getFILESIZE; nothing in this class assigns it, so the request carries 0.
     */
    private int mediaSize = 0;
    /**
     * Working values of the long request path, derived from mediaUrl on each tap; file_extn is
     * reassigned only when the path contains a dot.
     */
    private String filePath = "", fileName = "", file_extn = "", filesrcbase64 = "";
    LinearLayout storylinearLayout;
    TextView storytextView;
    /**
     * Plays the audio item. Because the instance is retained, the same player survives rotation.
     */
    private AudioPlayer mPlayer = new AudioPlayer();
    private int REQUEST_MEDIA = 1;

    /**
     * Resolves the signed-in user before any view exists. The preference userName must be a UUID
     * string that names a user in BWUserLab; otherwise UStartCrimeActivity is started.
     * startActivity does not finish the current activity.
     */
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = activity;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        BWUStringID = prefs.getString("userName", null);
        if (BWUStringID != null) {
            if (BWUStringID.equals("")) {
                mIntent = new Intent(mActivity, UStartCrimeActivity.class);
                startActivity(mIntent);
            } else {
                // UUID.fromString throws IllegalArgumentException for text that is not in UUID
                // form, so a non-empty stored value must be a valid UUID.
                BWUID = UUID.fromString(BWUStringID);
                BWUserLab.get(mActivity);
                mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
                if (mBWUser == null) {
                    mIntent = new Intent(mActivity, UStartCrimeActivity.class);
                    startActivity(mIntent);
                }
            }
        }else{
            mIntent = new Intent(mActivity, UStartCrimeActivity.class);
            startActivity(mIntent);
        }
    }

    /**
     * Loads the item to reblog. It runs after onAttach and reuses its BWUID. The index preference
     * picks an entry from BWOUserLab's list. For each media type, the URL, the item id and, for
     * every type except video, the bitmap are copied into the static fields that onCreateView and
     * the done handler read.
     */
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        mActivity.setTitle(R.string.user_listmedia_reblog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mActivity.getActionBar().setIcon(R.drawable.perm_group_sync_settings);
        }
        // Keeps this instance, its fields and its audio player across configuration changes
        // instead of recreating them.
        setRetainInstance(true);
        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        mOUBWSearchFetchr = new OUBWSearchFetchr();
        BWUserLab.get(mActivity);
        BWOUserLab.get(mActivity);
        mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mediaindex = prefs.getString("mediabwouserindex", null);
        // The preference must hold a decimal index within the list's bounds; otherwise parseInt or
        // get throws.
        mBWOUser = BWOUserLab.get(mActivity).getBWOUsers().get(Integer.parseInt(mediaindex));
        if (mBWOUser != null) {
            mediaType = mBWOUser.getBWOUmediatype();
            if (mBWOUser.getBWOUpicturetags() != null) {
                mpictureTags = mBWOUser.getBWOUpicturetags();
            }
            if (mBWOUser.getBWOUpicturetitles() != null) {
                mpictureDescription = mBWOUser.getBWOUpicturetitles();
            }
            // These are independent checks, but any type matches at most one of them; a type that
            // matches none assigns nothing here.
            if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
                mediaUrl = mBWOUser.getBWOUpictures();
                mBitmap = mBWOUser.getBWOUpicturesbitmaps();
                mediaMIDBW = mBWOUser.getBWOUmidbw();
            }
            if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
                mediaUrl = mBWOUser.getBWOUvideos();
                mediaMIDBW = mBWOUser.getBWOUmidbw();
            }
            if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
                // Audio reads its URL from the videos getter, as video does; text reads it from
                // the pictures getter, as photo does.
                mediaUrl = mBWOUser.getBWOUvideos();
                mBitmap = mBWOUser.getBWOUpicturesbitmaps();
                mediaMIDBW = mBWOUser.getBWOUmidbw();
            }
            if (mediaType.equals(MEDIA_TYPE_TEXT)) {
                mediaUrl = mBWOUser.getBWOUpictures();
                mBitmap = mBWOUser.getBWOUpicturesbitmaps();
                mediaMIDBW = mBWOUser.getBWOUmidbw();
            }
        }
    }

    /**
     * Inflates the reblog layout and shows the item according to the mediaType set by onCreate.
     * Photo, audio and text show the bitmap in the image view, and video streams mediaUrl in the
     * video view. It then wires the type spinner and the done button. savedInstanceState is final
     * so that the video's prepared callback can read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {
        View reblogmediaView = inflater.inflate(R.layout.fragment_media_reblog, parent, false);
        videoView = (VideoView) reblogmediaView.findViewById(R.id.user_reblog_videoView);
        mErrorTextView = (TextView) reblogmediaView.findViewById(R.id.user_error_textView);
        imageView = (ImageView) reblogmediaView.findViewById(R.id.user_reblog_imageView);
        final CustomVideoController mediaController = new CustomVideoController(mActivity, mActivity);
        descriptioneditText = (EditText) reblogmediaView.findViewById(R.id.user_reblog_comment_editText);
        // Keeps uComment equal to the field's text on every edit, and hides any earlier error or
        // success message as soon as the user types.
        descriptioneditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                mErrorTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable c) {
                if (c != null) {
                    uComment = c.toString();
                }
            }
        });
        // Placeholder shown until a type branch below supplies a bitmap. An item without a bitmap
        // keeps this picture; video hides the image view instead.
        imageView.setImageResource(R.drawable.ic_no_content_spaceman);
        if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
            videoView.setVisibility(View.INVISIBLE);
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }
        }

        if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
            imageView.setVisibility(View.INVISIBLE);
            Uri uri = Uri.parse(mediaUrl);
            videoView.setVideoURI(uri);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // Keeps the soft keyboard showing for the comment field while the video is on screen.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // Any focus change of the comment field, gained or lost, hides the controller.
            descriptioneditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mediaController.setVisibility(View.INVISIBLE);
                }
            });
            // A tap on the video stops playback and brings the controller back into view.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.stopPlayback();
                    mediaController.setVisibility(View.VISIBLE);
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Start the video and restore the saved position
                public void onPrepared(MediaPlayer mp) {
                    videoView.requestFocus();
                    videoView.start();
                    // A fresh view has no saved state, so playback runs from 0. Otherwise it jumps
                    // to the saved offset after start.
                    if (savedInstanceState != null) {
                        currenttime = savedInstanceState.getInt(KEY_INDEX, 0);
                        videoView.seekTo(currenttime);
                    }
                }
            });
        }
        // The audio controls row is optional in the layout. The play and stop buttons must exist,
        // because their listeners are set without a null check.
        if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
            videoView.setVisibility(View.INVISIBLE);
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }
            mTableRowwithAudioControls = (TableRow) reblogmediaView.findViewById(R.id.gallery_item_audioController);
            if (mTableRowwithAudioControls != null) {
                mTableRowwithAudioControls.setVisibility(View.VISIBLE);
            }
            mPlayButton = (Button) reblogmediaView.findViewById(R.id.gallery_item_playButton);
            mStopButton = (Button) reblogmediaView.findViewById(R.id.gallery_item_stopButton);
            // After play or stop, updateButtons reads the player's state so that play is enabled
            // only while nothing is playing.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPlayer.play(getActivity());
                    updateButtons();
                }
            });

            mStopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mPlayer.stop();
                    updateButtons();
                }
            });
        }
        // A text item shows its title string as the story text, below its bitmap if it has one.
        if (mediaType.equals(MEDIA_TYPE_TEXT)) {
            videoView.setVisibility(View.INVISIBLE);
            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }
            storylinearLayout = (LinearLayout) reblogmediaView.findViewById(R.id.gallery_item_oustorylinearLayout);
            storytextView = (TextView) reblogmediaView.findViewById(R.id.gallery_item_oustorytextView);
            if (storylinearLayout != null && storytextView != null) {
                storylinearLayout.setVisibility(View.VISIBLE);
                storytextView.setVisibility(View.VISIBLE);
                if (mBWOUser != null) {
                    if (mBWOUser.getBWOUpicturetitles() != null) {
                        storytextView.setText(mBWOUser.getBWOUpicturetitles());
                    }
                }
            }
        }
        mFileLinksImageView1 = (ImageView) reblogmediaView.findViewById(R.id.user_reblog_links_imageView1);
        // Entry 0 of this array is never applied as a type; see the listener below.
        spinnerItems = mActivity.getResources().getStringArray(R.array.user_addmedia_mediatype_array);
        spinner = (Spinner) reblogmediaView.findViewById(R.id.user_reblog_spinner);
        spinnerAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPromptId(R.string.user_addmedia_links_spinner_label);
        spinner.setAdapter(spinnerAdapter); // Set adapter for spinner
        // Choosing any entry but the first overwrites mediaType with that entry's text. On tap,
        // the extension check can still replace it, and the long request sends whatever results.
        // The selection does not rebuild the viewer already shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    spinnerSelectedItem = spinnerItems[position];
                    mediaType = spinnerSelectedItem;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        doneButton = (Button) reblogmediaView.findViewById(R.id.user_reblog_done_button);
        doneButton.setEnabled(true);
        // Checks the comment, then picks a request by the item's NSFW mark. SFW or NSFW sends the
        // short option 8 request. Any other mark, including the NONE default, derives the file
        // name, extension and type from mediaUrl and sends the long option 2 request. Exceptions
        // from runUrl are caught inside each branch.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This interim hint remains when mBWOUser, mediaMIDBW or mediaUrl is null, because
                // those cases write no other message.
                mErrorTextView.setText(R.string.user_error_forgot_password_hint);
                mErrorTextView.setVisibility(View.VISIBLE);
                if (uComment == null) {
                    mErrorTextView.setText(R.string.user_error);
                    mErrorTextView.setVisibility(View.VISIBLE);
                } else {
                    // A comment needs at least three characters, spaces included: "ab" is rejected
                    // here and "abc" passes.
                    if ((uComment.equals(""))||(uComment.length()<3)) {
                        mErrorTextView.setText(R.string.user_error);
                        mErrorTextView.setVisibility(View.VISIBLE);
                    } else {
                        if (mBWOUser != null) {
                            if ((mediaMIDBW != null) && (mediaUrl != null)) {
                                // A null mark is replaced through the item's own setter, so later
                                // reads of the same item object see NONE.
                                if (mBWOUser.getBWOUmediansfw() == null) {
                                    mBWOUser.setBWOUmediansfw(DEFAULT_MEDIA_NSFW);
                                }
                                if (("SFW".equals(mBWOUser.getBWOUmediansfw())) || ("NSFW".equals(mBWOUser.getBWOUmediansfw()))) {
                                    // Only one of item id and URL needs to be non-empty. For
                                    // example, id "42" with an empty URL still sends, with an
                                    // empty getFILENAME.
                                    if ((!mediaMIDBW.equals("")) || (!mediaUrl.equals(""))) {
                                        try {
                                            // The timestamp is taken on each tap, so
                                            // getUSERJOINDATE carries the send time in yyyy-MM-dd
                                            // HH:mm:ss form.
                                            uJoinedDate = new Date();
                                            ServerDate = sdf.format(uJoinedDate);
                                            ServerTime = stf.format(uJoinedDate);
                                            RunUrl = Uri.parse(ENDPOINT)
                                                    .buildUpon()
                                                    .appendQueryParameter(GETOPTION, PARAMS_OPTION_8)
                                                    .appendQueryParameter(GETUSERUN, BWUStringID)
                                                    .appendQueryParameter(GETMEDIAMIDBW, mediaMIDBW)
                                                    .appendQueryParameter(GETFILENAME, mediaUrl)
                                                    .appendQueryParameter(GETUCOMMENT, uComment)
                                                    .appendQueryParameter(GETUSERJOINDATE, ServerDate)
                                                    .build().toString();
                                            mOUBWSearchFetchr.runUrl(RunUrl);
                                        } catch (ClientProtocolException e) {
                                        } catch (IOException e) {
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (!mediaUrl.equals("")) {
                                    // Reached for marks other than SFW or NSFW, and only with a
                                    // non-empty URL.
                                    filePath = mediaUrl;
                                    fileName = String.valueOf(System.currentTimeMillis());
                                    // For media/clip.mp4 this first sets clip. But lastIndexOf
                                    // never returns the string's length, so the next check always
                                    // runs. fileName then becomes the text after the last slash,
                                    // clip.mp4, or the whole path when there is no slash.
                                    if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                                    }
                                    if (filePath.lastIndexOf("/") != filePath.length()) {
                                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    }
                                    // The extension is the text after the last dot anywhere in the
                                    // path, so a dot before the last slash counts: media.v1/clip
                                    // gives v1/clip, which matches no list.
                                    if (filePath.indexOf(".") != -1) {
                                        file_extn = filePath.substring((filePath.lastIndexOf(".") + 1));
                                    }
                                    // The three lists are checked in order and each match
                                    // overwrites mediaType, so an extension found in two lists
                                    // takes the later one: 3gp and mkv end as audio, and gif
                                    // counts as video. The case must be all lower or all upper;
                                    // Jpg matches nothing.
                                    if (file_extn.equals("img") || file_extn.equals("jpg") || file_extn.equals("jpeg") || file_extn.equals("png") || file_extn.equals("webp") || file_extn.equals("heic") || file_extn.equals("heif") || file_extn.equals("IMG") || file_extn.equals("JPG") || file_extn.equals("JPEG") || file_extn.equals("PNG") || file_extn.equals("WEBP") || file_extn.equals("HEIC") || file_extn.equals("HEIF")) {
                                        mediaType = MEDIA_TYPE_PHOTO;
                                    }
                                    if (file_extn.equals("mp4") || file_extn.equals("3gp") || file_extn.equals("webm") || file_extn.equals("mkv") || file_extn.equals("gif") || file_extn.equals("avi") || file_extn.equals("mov") || file_extn.equals("MP4") || file_extn.equals("3GP") || file_extn.equals("WEBM") || file_extn.equals("MKV") || file_extn.equals("GIF") || file_extn.equals("AVI") || file_extn.equals("MOV")) {
                                        mediaType = MEDIA_TYPE_VIDEO;
                                    }
                                    if (file_extn.equals("3gp") || file_extn.equals("m4a") || file_extn.equals("ts") || file_extn.equals("flac") || file_extn.equals("gsm") || file_extn.equals("mid") || file_extn.equals("xmf") || file_extn.equals("mxmf") || file_extn.equals("rtttl") || file_extn.equals("rtx") || file_extn.equals("ota") || file_extn.equals("imy") || file_extn.equals("mp3") || file_extn.equals("mkv") || file_extn.equals("wav") || file_extn.equals("ogg") || file_extn.equals("3GP") || file_extn.equals("M4A") || file_extn.equals("TS") || file_extn.equals("FLAC") || file_extn.equals("GSM") || file_extn.equals("MID") || file_extn.equals("XMF") || file_extn.equals("MXMF") || file_extn.equals("RTTTL") || file_extn.equals("RTX") || file_extn.equals("OTA") || file_extn.equals("IMY") || file_extn.equals("MP3") || file_extn.equals("MKV") || file_extn.equals("WAV") || file_extn.equals("OGG")) {
                                        mediaType = MEDIA_TYPE_AUDIO;
                                    }
                                    // When no list matches, mediaType keeps its earlier value from
                                    // the item or the spinner. Only when that value is null or
                                    // empty is the user asked to pick a type, by showing the
                                    // spinner and the links image.
                                    if (mediaType == null) {
                                        mFileLinksImageView1.setVisibility(View.VISIBLE);
                                        spinner.setVisibility(View.VISIBLE);
                                        mErrorTextView.setText(R.string.user_error);
                                        mErrorTextView.setVisibility(View.VISIBLE);
                                        return; // nothing is sent: no success hint
                                    } else {
                                        if (mediaType.equals("")) {
                                            mFileLinksImageView1.setVisibility(View.VISIBLE);
                                            spinner.setVisibility(View.VISIBLE);
                                            mErrorTextView.setText(R.string.user_error);
                                            mErrorTextView.setVisibility(View.VISIBLE);
                                            return; // nothing is sent: no success hint
                                        }
                                    }
                                    // filePath and fileName are non-empty here, as mediaUrl was.
                                    // So this mainly rejects an extension that is still empty, as
                                    // for a path with no dot.
                                    if ((!filePath.equals("")) && (!fileName.equals("")) && (!file_extn.equals("")) && (!mediaType.equals(""))) {
                                        try {
                                            // The comment doubles as the file description and
                                            // replaces the item title taken in onCreate.
                                            mpictureDescription = uComment;
                                            // This path does not refresh the timestamp, so
                                            // getUSERJOINDATE sends ServerDate as last formatted:
                                            // at construction, or by an earlier short request.
                                            RunUrl = Uri.parse(ENDPOINT)
                                                    .buildUpon()
                                                    .appendQueryParameter(GETOPTION, PARAMS_OPTION_2)
                                                    .appendQueryParameter(GETUSERUN, BWUStringID)
                                                    .appendQueryParameter(GETMEDIAMIDBW, mediaMIDBW)
                                                    .appendQueryParameter(GETFILENAME, fileName)
                                                    .appendQueryParameter(GETFILEURL, filePath)
                                                    .appendQueryParameter(GETFILEEXT, file_extn)
                                                    .appendQueryParameter(GETFILETYPE, mediaType)
                                                    .appendQueryParameter(GETFILEDESCRIPTION, mpictureDescription)
                                                    .appendQueryParameter(GETFILETAGS, mpictureTags)
                                                    .appendQueryParameter(GETFILESIZE, String.valueOf(mediaSize))
                                                    .appendQueryParameter(GETUCOMMENT, uComment)
                                                    .appendQueryParameter(GETUSERJOINDATE, ServerDate)
                                                    .build().toString();
                                            mOUBWSearchFetchr.runUrl(RunUrl);
                                        } catch (ClientProtocolException e) {
                                        } catch (IOException e) {
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        mErrorTextView.setText(R.string.user_error);
                                        mErrorTextView.setVisibility(View.VISIBLE);
                                        return; // nothing is sent: no success hint
                                    }
                                }
                                // cleared only once the comment is sent: the watcher empties uComment
                                descriptioneditText.setText("");
                                // Replaces the interim hint set at the start of the handler.
                                mErrorTextView.setText(R.string.user_success_hint);
                                mErrorTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        return reblogmediaView;
    }

    /**
     * Toggles only the play button, which is enabled while the player reports that it is not
     * playing; stop stays enabled throughout.
     */
    void updateButtons() {
        boolean isPlaying = mPlayer.isPlaying();
        mPlayButton.setEnabled(!isPlaying);
    }

    /**
     * Adds the items from menu_bw_preference; this runs because onCreate called
     * setHasOptionsMenu(true).
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bw_preference, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The next item finishes the host activity and closes this screen; other items go to
            // the default handling.
            case R.id.menu_item_next:
                mActivity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
