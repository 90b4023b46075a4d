/*
 * Shows a scrolling feed of posts fetched from a server, one row per post, with photo, video,
 * audio or text media plus the author's profile picture. onAttach checks the stored login and
 * opens the start screen when it fails. onCreate starts a background fetch and two
 * ThumbnailDownloader threads, one for post media and one for profile pictures, whose listeners
 * run on the UI thread and switch a row's views by media type. The adapter binds each row, queues
 * both downloads and wires the row's buttons, most of which save the post's index under
 * "mediabwouserindex" in the default shared preferences before starting another screen.
 */
package com.belrefen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * List screen for other users' posts. Its list adapter is replaced with a new BWOUserAdapter each
 * time a fetch finishes with a non-null result while an activity is attached, and the fragment is
 * retained across activity recreation.
 */
public class OUBWListFragment extends VisibleListFragment {

    private final static String TAG = "OUBWListFragment";
    private final static String TOAST_FILE_DOWNLOADED = "File Downloaded";
    /**
     * Public key for an intent extra carrying a logged in user's id.
     */
    public static final String EXTRA_BWUID = "com.belrefen.android.bwuid";
    /**
     * The logged in user, looked up in BWUserLab from BWUID. It stays null when no stored id
     * matches, and FetchItemsTask then skips the preferred sub topic search.
     */
    private BWUser mBWUser;
    /**
     * Raw "userName" preference value read in onAttach; a non-empty value is parsed into BWUID.
     */
    private String BWUStringID;
    private UUID BWUID;

    /**
     * Key of the saved search text. FetchItemsTask reads it, and the clear menu item removes it.
     */
    public static final String PREF_SEARCH_QUERY = "searchQuery";
    public static final String PREF_LAST_QUERY = "lastsearchQuery";
    public final static String PREF_USER_LOCATION = "userlocation";
    public final static String PREF_USER_LATITUDE = "userLatitude";
    public final static String PREF_USER_LONGITUDE = "userLongitude";
    public final static String PREF_VISIBLE_SEARCH_TAB = "visiblesearchTab";
    /**
     * Downloader for each row's main media. It is created and started in onCreate, its queue is
     * cleared in onDestroyView and onDestroy, and it quits in onDestroy.
     */
    private ThumbnailDownloader<ImageView> mThumbnailThread;
    /**
     * Separate downloader for profile pictures, so the media queue and the profile picture queue
     * are handled apart and each has its own listener.
     */
    private ThumbnailDownloader<ImageView> mThumbnailThreadBWOUserProfPic;

    /**
     * Users from BWUserLab. The list is only checked for null before the logged in user is looked
     * up.
     */
    private ArrayList<BWUser> mBWUseritems;
    /**
     * Posts shown in the list. It starts as the BWOUserLab list and is replaced by each fetch
     * result in onPostExecute.
     */
    private ArrayList<BWOUser> mBWOUseritems;
    /**
     * Post most recently handled by a download listener or the context menu. Both listeners and
     * onContextItemSelected overwrite it, so it only holds the right post right after it is set.
     */
    private BWOUser mBWOUser;
    /**
     * Query parameter name whose value selects a server option: PARAMS_OPTION_1 for a plain search
     * or recent fetch, PARAMS_OPTION_3 for the preferred sub topic search.
     */
    private static final String GETOPTION = "getOption";
    private static final String GETUSERPWD = "getUSERPWD";
    private static final String GETUSEREMAIL = "getUSEREMAIL";
    private static final String GETUSERUN = "getUSERUN";
    private static final String GETUSERJOINDATE = "getUSERJOINDATE";
    private static final String GETUSERDISPLAYNAME = "getUSERDISPLAYNAME";
    private static final String PARAMS_OPTION_1 = "1";
    private static final String PARAMS_OPTION_3 = "3";
    private static final String PARAMS_TEXT = "text";
    /**
     * Value of the "method" parameter when no search text applies.
     */
    private final static String METHOD_GET_RECENT = "flickr.photos.getRecent";
    private static final String PARAMS_EXTRAS = "extras";
    /**
     * Extras requested with every fetch, sent as one comma separated parameter value.
     */
    private final static String EXTRA_SMALL_URL = "url_s, media, owner_name,tags";
    private static final String EXTRA_MEDIA = "media";
    private static final String EXTRA_RETURN_THIS_MEDIA = "all ";
    /**
     * Value of the "method" parameter for both text searches.
     */
    private static final String METHOD_SEARCH = "flickr.photos.search";
    private static final String XML_PHOTO = "photo";
    /**
     * Base URL for FetchItemsTask. The query parameters are appended to it with Uri.Builder.
     */
    private static String ENDPOINT = "https://media-server.example/app/testflickr.php";
    /**
     * Fetcher kept for the download menu item. FetchItemsTask creates its own fetcher for each
     * run.
     */
    private OUBWSearchFetchr mOUBWSearchFetchr;
    private Uri mUri;
    private ListView listView;
    private LinearLayout nsfwlinearLayout;
    private Button over18YesButton;
    private Button over18NoButton;
    private String newMessage;
    private Activity mActivity;
    private Intent mIntent;
    private Bitmap mBitmap;
    private RunDatabaseHelper mRunDatabaseHelper;
    private int width_s, height_s;
    private String RunUrl;
    private String query;
    private String MEDIA_TYPE_PHOTO = "photo";
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    private String MEDIA_TYPE_TEXT = "text";
    /**
     * Inclusive bounds of the like count drawn by randomCount for each bound row, so the shown
     * count lies between 0 and 32000.
     */
    private int COUNT_LIKE_MIN = 0;
    private int COUNT_LIKE_MAX = 32000;
    private String insertsep = "\u2021\ufb02";
    private String insertsepBase64 = "4oCh76yC";
    private String insertsep1 = "\u2030";
    private String insertsep1Base64 = "4oCw";
    /**
     * Timestamp and two formats. ServerDate and ServerTime are first set at construction and set
     * again from a new Date on each fetch.
     */
    private Date uJoinedDate = new Date();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String ServerDate = sdf.format(uJoinedDate);
    private SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
    private String ServerTime = stf.format(uJoinedDate);
    /**
     * New message count from preferences. A value above zero puts the count into the messages menu
     * item's title.
     */
    private int countnewMessage = 0;
    private BitmapDrawable profpicdrawable;
    /**
     * Width and height sent with each profile picture request. They start at "300" and are
     * overwritten in getView from the placeholder drawable's size, and as fields they keep the
     * last value for later rows.
     */
    private String thumbnailpicturewidth = "300";
    private String thumbnailpictureheight = "300";
    private TableRow mTableRowwithAudioControls;
    private Button mPlayButton;
    private Button mStopButton;
    private String uEmail;
    private UUID uId;
    /**
     * Like state for the whole fragment. The like listener of any row reads and flips this one
     * flag.
     */
    private boolean ouphotoLike = false;
    TextView storytextView;
    LinearLayout storylinearLayout;
    /**
     * Row view of the last download delivered to either listener, found through rowOf.
     */
    private View mInFocusView;
    private String parentdir;
    private String userfoldername;
    /**
     * One audio player for all rows. Play and stop buttons use it, and onDestroy stops it.
     */
    private AudioPlayer mPlayer = new AudioPlayer();
    /**
     * Download and full screen state. onContextItemSelected sets these values from the chosen post
     * before using them.
     */
    private String filePath = "";
    private String fileName = "";
    private String file_extn = "";
    private String mediaType = "";
    private int mediaSize = 0;
    private int getposition;

    /**
     * Runs before onCreate and again each time the retained fragment is attached to a new
     * activity. It resets the full screen flag, reads the message count, and makes sure a known
     * user is logged in. When that check fails it starts UStartCrimeActivity but does not return,
     * so the rest of setup still runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // Reset the full screen preference
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(CustomVideoController.PREF_FULL_SCREEN, "false").commit();
        // Read on every attach, so a count changed elsewhere shows up the next time the menu is
        // prepared.
        countnewMessage = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getInt("countnewMessage", 0);
        newMessage = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("newMessage",
                null);

        // Check if the user is already logged in or not, if not then show
        // the login screen
        BWUStringID = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(
                "userName", null);
        // Three cases open the start screen: no stored value, an empty value, or an id that
        // BWUserLab does not know.
        if (BWUStringID != null) {
            if (BWUStringID.equals("")) {
                mIntent = new Intent(mActivity, UStartCrimeActivity.class);
                startActivity(mIntent);
            } else {
                // UUID.fromString throws IllegalArgumentException when the stored value is not in
                // the 8-4-4-4-12 hex form, so the value must be a UUID string.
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

        // Start the thumbnail downloader thread if it already exists
        if (mThumbnailThread != null && mThumbnailThread.getState() == Thread.State.NEW) {
            mThumbnailThread.start();
        }

    }

    /**
     * Builds the fetch and the two download pipelines. The fetch starts before the downloaders
     * exist, but rows are only bound once onPostExecute sets the adapter, and that callback runs
     * on the UI thread after onCreate returns. Each listener is therefore set before its thread
     * starts and before getView can queue work.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity.setTitle(R.string.app_name);
        // The fragment instance survives activity recreation, so onCreate and onDestroy do not run
        // again then and the threads, items and adapter are kept. onAttach and onCreateView do run
        // again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Used only by the download menu item.
        mOUBWSearchFetchr = new OUBWSearchFetchr();

        BWOUserLab.get(mActivity);
        // Posts held locally, shown until the network fetch replaces them.
        mBWOUseritems = BWOUserLab.get(mActivity).getBWOUsers();
        // Get the logged in bwuser
        BWUserLab.get(mActivity);
        mBWUseritems = BWUserLab.get(mActivity).getBWUsers();
        // BWUID is only set in onAttach when a non-empty id was stored. Without it mBWUser keeps
        // whatever onAttach found, which may be null.
        if (mBWUseritems != null && BWUID != null) {
            mBWUser = BWUserLab.get(mActivity).getBWUser(BWUID);
        }

        // Load the posts in the background
        updateItems();

        // Create handler thread for the profile pictures
        mThumbnailThreadBWOUserProfPic = new ThumbnailDownloader<ImageView>(new Handler());
        // The listener is called on the UI thread once a thumbnail is
        // downloaded
        mThumbnailThreadBWOUserProfPic
                .setListener(new ThumbnailDownloader.Listener<ImageView>() {
                    // Profile picture delivery, called on the UI thread with the row's image view
                    // and the downloaded bitmap. It caches the bitmap on the row's post, saves the
                    // post's index, and when the fragment is visible updates the views by media
                    // type. getView queues every profile picture with MEDIA_TYPE_PHOTO.
                    public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,
                            VideoView videoView, CustomVideoController mController, String mediatype,
                            String videourl) {
                        // The post of the row that owns imageView.
                        mBWOUser = (BWOUser) rowOf(imageView).getTag();

                        // The bitmap is cached on the post whether or not the fragment is visible.
                        if (mBWOUser != null) {
                            mBWOUser.setBWOUprofilepicturesbitmaps(thumbnail);
                        }
                        // The delivered row becomes the one whose NSFW overlay, audio controls and
                        // story views the branches below look up.
                        mInFocusView = rowOf(imageView);
                        // Saved on every finished download, so the stored index follows the post of
                        // the last delivered row even when no row was tapped.
                        PreferenceManager
                                .getDefaultSharedPreferences(mActivity)
                                .edit()
                                .putString("mediabwouserindex",
                                        BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser)).commit();

                        // Only update the UI when the fragment is visible
                        if (isVisible()) {

                            // The four media type checks are separate ifs on exact, case-sensitive
                            // strings, so an unknown type leaves the views as getView set them.
                            if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
                                videoView.setVisibility(View.INVISIBLE);
                                imageView.setImageBitmap(thumbnail);
                                if (mBWOUser != null) {

                                    // Only the exact string "NSFW" counts and a null value is
                                    // skipped. The thumbnail is replaced with the 18+ placeholder
                                    // and the row's overlay is shown; its yes and no buttons are
                                    // wired in getView.
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                                // A long press opens the context menu that onCreateView registered
                                // for the list, whose actions are handled in
                                // onContextItemSelected.
                                imageView
                                        .setOnLongClickListener(new View.OnLongClickListener() {

                                            public boolean onLongClick(View v) {
                                                mActivity.openContextMenu(v);
                                                return true;
                                            }
                                        });

                            }
                            // Video rows hide the image and the audio row. The image comes back
                            // only to show the NSFW placeholder over the video.
                            if (mediatype.equals(MEDIA_TYPE_VIDEO)) {
                                imageView.setVisibility(View.INVISIBLE);
                                mTableRowwithAudioControls
                                        .setVisibility(View.INVISIBLE);
                                if (mBWOUser != null) {
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                // The video is loaded from its URL and playback starts at once.
                                // The controller starts invisible, and the touch listener below
                                // shows it.
                                Uri mUri = Uri.parse(videourl);
                                videoView.setVideoURI(mUri);
                                mController.setVisibility(View.INVISIBLE);
                                mController.setAnchorView(videoView);
                                videoView.setMediaController(mController);
                                videoView.requestFocus();
                                videoView
                                        .setOnLongClickListener(new View.OnLongClickListener() {

                                            public boolean onLongClick(View v) {
                                                mActivity.openContextMenu(v);
                                                return true;
                                            }
                                        });
                                // Shows the controller only while the video's top edge is in the
                                // middle band of the screen. On a 1920 pixel tall screen, a top of
                                // 480 gives 0.25 and shows it; a top of 1700 gives about 0.885 and
                                // hides it; a top of 100 gives about 0.052 and hides it.
                                videoView
                                        .setOnTouchListener(new View.OnTouchListener() {

                                            public boolean onTouch(View v,
                                                    MotionEvent event) {
                                                switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                case MotionEvent.ACTION_MOVE:
                                                case MotionEvent.ACTION_UP:
                                                    Rect myViewRect = new Rect();
                                                    videoView
                                                            .getGlobalVisibleRect(myViewRect);
                                                    float y = myViewRect.top;

                                                    // Resources.getSystem gives the device display
                                                    // metrics without depending on the fragment's
                                                    // activity.
                                                    float screenheight = Resources
                                                            .getSystem()
                                                            .getDisplayMetrics().heightPixels;
                                                    float ypost = Math.abs(y / screenheight);
                                                    // Show the controller only while the
                                                    // video is in the middle of the screen
                                                    if (ypost > 0.10 && ypost < 0.80) {
                                                        videoView
                                                                .setMediaController(mController);
                                                        mController
                                                                .setVisibility(View.VISIBLE);
                                                        mController.show();
                                                    } else {
                                                        mController.hide();
                                                        mController
                                                                .setVisibility(View.INVISIBLE);
                                                    }
                                                    break;
                                                // After hiding the controller this case runs on into
                                                // default, which only breaks.
                                                case MotionEvent.ACTION_CANCEL: {
                                                    if (mController
                                                            .isShowing()) {
                                                        mController.hide();
                                                    }
                                                }
                                                default:
                                                    break;
                                                }
                                                // Returning true consumes every event, so the
                                                // VideoView's own onTouchEvent is not called for
                                                // touches on it.
                                                return true;
                                            }
                                        });
                                videoView.start();
                            }

                            // Audio rows show the post's thumbnail and reveal the row's play and
                            // stop controls.
                            if (mediatype.equals(MEDIA_TYPE_AUDIO)) {
                                videoView.setVisibility(View.INVISIBLE);
                                imageView.setImageBitmap(thumbnail);
                                if (mBWOUser != null) {
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                if (mInFocusView != null) {
                                    mTableRowwithAudioControls = (TableRow) mInFocusView
                                            .findViewById(R.id.gallery_item_audioController);
                                    if (mTableRowwithAudioControls != null) {
                                        mTableRowwithAudioControls
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Text posts show the story area, filled with the post's picture
                            // titles when they are not null.
                            if (mediatype.equals(MEDIA_TYPE_TEXT)) {
                                videoView.setVisibility(View.INVISIBLE);

                                if (mInFocusView != null) {
                                    // oustorylinearLayout
                                    storylinearLayout = (LinearLayout) mInFocusView
                                            .findViewById(R.id.gallery_item_oustorylinearLayout);
                                    // oustorytextView
                                    storytextView = (TextView) mInFocusView
                                            .findViewById(R.id.gallery_item_oustorytextView);
                                    if (storylinearLayout != null
                                            && storytextView != null) {
                                        storylinearLayout
                                                .setVisibility(View.VISIBLE);
                                        storytextView.setVisibility(View.VISIBLE);
                                        // Set the text of story view if not
                                        // null
                                        if (mBWOUser != null
                                                && mBWOUser
                                                        .getBWOUpicturetitles() != null) {
                                            storytextView.setText(mBWOUser
                                                    .getBWOUpicturetitles());
                                        }

                                    }
                                }
                            }
                        }// Fragment is visible
                    } // OnThumbnailDownloaded
                });

        // Started only after the listener above is set, so each delivery has a listener to receive
        // it.
        mThumbnailThreadBWOUserProfPic.start();
        mThumbnailThreadBWOUserProfPic.getLooper();
        // Create handler thread for the media
        mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
        // The listener is called on the UI thread once a thumbnail is
        // downloaded
        mThumbnailThread
                .setListener(new ThumbnailDownloader.Listener<ImageView>() {
                    // Media delivery for a row's main content. It follows the same path as the
                    // profile picture listener but caches into the post's picture bitmap and looks
                    // up the row's audio controls first. Unlike the profile listener it is fed
                    // with the post's real media type.
                    public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail,
                            VideoView videoView, CustomVideoController mController, String mediatype,
                            String videourl) {
                        mBWOUser = (BWOUser) rowOf(imageView).getTag();

                        if (mBWOUser != null) {
                            mBWOUser.setBWOUpicturesbitmaps(thumbnail);
                        }
                        mInFocusView = rowOf(imageView);
                        // Looked up from the delivered row before the branches, so photo and video
                        // rows hide their own audio controls rather than those of the row bound
                        // last.
                        mTableRowwithAudioControls = (TableRow) mInFocusView
                                .findViewById(R.id.gallery_item_audioController);
                        PreferenceManager
                                .getDefaultSharedPreferences(mActivity)
                                .edit()
                                .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser))
                                .commit();

                        // Only update the UI when the fragment is visible
                        if (isVisible()) {
                            // Photo rows hide the video and audio controls and show the downloaded
                            // bitmap, or the NSFW placeholder in its place.
                            if (mediatype.equals(MEDIA_TYPE_PHOTO)) {
                                videoView.setVisibility(View.INVISIBLE);
                                mTableRowwithAudioControls
                                        .setVisibility(View.INVISIBLE);
                                imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
                                imageView.setImageBitmap(thumbnail);
                                if (mBWOUser != null) {
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                                imageView
                                        .setOnLongClickListener(new View.OnLongClickListener() {

                                            public boolean onLongClick(View v) {
                                                mActivity.openContextMenu(v);

                                                return true;
                                            }
                                        });

                            }
                            // Same video setup as the profile listener, applied to the row's main
                            // media view.
                            if (mediatype.equals(MEDIA_TYPE_VIDEO)) {
                                imageView.setVisibility(View.INVISIBLE);
                                mTableRowwithAudioControls
                                        .setVisibility(View.INVISIBLE);
                                if (mBWOUser != null) {
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                                // Each delivery sets the URI, anchors the controller and starts
                                // playback, so a rebound row restarts its video once the new
                                // download arrives.
                                Uri mUri = Uri.parse(videourl);
                                videoView.setVideoURI(mUri);
                                mController.setVisibility(View.INVISIBLE);
                                mController.setAnchorView(videoView);
                                videoView.setMediaController(mController);
                                videoView.requestFocus();

                                videoView
                                        .setOnLongClickListener(new View.OnLongClickListener() {

                                            public boolean onLongClick(View v) {
                                                mActivity.openContextMenu(v);

                                                return true;
                                            }
                                        });
                                // Same screen position rule as above: the controller is shown only
                                // while the video's top lies between 10% and 80% of the display
                                // height.
                                videoView
                                        .setOnTouchListener(new View.OnTouchListener() {

                                            public boolean onTouch(View v,
                                                    MotionEvent event) {
                                                switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:

                                                case MotionEvent.ACTION_MOVE:

                                                case MotionEvent.ACTION_UP:
                                                    Rect myViewRect = new Rect();
                                                    videoView
                                                            .getGlobalVisibleRect(myViewRect);
                                                    float y = myViewRect.top;

                                                    float screenheight = Resources
                                                            .getSystem()
                                                            .getDisplayMetrics().heightPixels;
                                                    float ypost = Math.abs(y / screenheight);
                                                    // Show the controller only while the
                                                    // video is in the middle of the screen
                                                    if (ypost > 0.10 && ypost < 0.80) {
                                                        videoView
                                                                .setMediaController(mController);
                                                        mController
                                                                .setVisibility(View.VISIBLE);
                                                        mController.show();
                                                    } else {
                                                        mController.hide();
                                                        mController
                                                                .setVisibility(View.INVISIBLE);
                                                    }

                                                    break;
                                                case MotionEvent.ACTION_CANCEL: {
                                                    if (mController
                                                            .isShowing()) {
                                                        mController.hide();
                                                    }
                                                }
                                                default:
                                                    break;
                                                }
                                                return true;
                                            }
                                        });
                                videoView.start();
                            }

                            // Audio rows show the thumbnail and the row's audio controls, which
                            // the play and stop buttons in getView act on.
                            if (mediatype.equals(MEDIA_TYPE_AUDIO)) {
                                videoView.setVisibility(View.INVISIBLE);
                                imageView.setVisibility(View.VISIBLE); // a recycled row may have hidden it
                                imageView.setImageBitmap(thumbnail);
                                if (mBWOUser != null) {
                                    if (mBWOUser.getBWOUmediansfw() != null
                                            && mBWOUser.getBWOUmediansfw()
                                                    .equals("NSFW")) {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView
                                                .setImageResource(R.drawable.ic_nsfw_18);
                                        if (mInFocusView != null) {
                                            nsfwlinearLayout = (LinearLayout) mInFocusView
                                                    .findViewById(R.id.gallery_item_nsfwlinearLayout);
                                            if (nsfwlinearLayout != null) {
                                                nsfwlinearLayout
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                if (mInFocusView != null) {
                                    mTableRowwithAudioControls = (TableRow) mInFocusView
                                            .findViewById(R.id.gallery_item_audioController);
                                    if (mTableRowwithAudioControls != null) {
                                        mTableRowwithAudioControls
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Text rows show the story layout with the post's picture titles as
                            // the story text.
                            if (mediatype.equals(MEDIA_TYPE_TEXT)) {
                                videoView.setVisibility(View.INVISIBLE);

                                if (mInFocusView != null) {
                                    // oustorylinearLayout
                                    storylinearLayout = (LinearLayout) mInFocusView
                                            .findViewById(R.id.gallery_item_oustorylinearLayout);
                                    // oustorytextView
                                    storytextView = (TextView) mInFocusView
                                            .findViewById(R.id.gallery_item_oustorytextView);
                                    if (storylinearLayout != null
                                            && storytextView != null) {
                                        storylinearLayout
                                                .setVisibility(View.VISIBLE);
                                        storytextView.setVisibility(View.VISIBLE);
                                        // Set the text of story view if not
                                        // null
                                        if (mBWOUser != null
                                                && mBWOUser
                                                        .getBWOUpicturetitles() != null) {
                                            storytextView.setText(mBWOUser
                                                    .getBWOUpicturetitles());
                                        }

                                    }
                                }
                            }
                        }// Fragment is visible
                    } // OnThumbnailDownloaded
                });
        // Started after its listener is set, like the profile picture thread.
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
    } // onCreate

    /**
     * Each call runs a new FetchItemsTask against ENDPOINT, and its result replaces the adapter.
     * onCreate and the clear menu item call it.
     */
    public void updateItems() {
        new FetchItemsTask(ENDPOINT).execute();
    }

    /**
     * Frees the bitmap held in mBitmap and clears the field, so a later pause does not recycle it
     * a second time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    /**
     * Runs only when the retained fragment is really destroyed. Queues are cleared before the
     * threads quit so no pending request is delivered to views that are gone, and audio stops with
     * the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove all enqueued thumbnail requests and stop the threads
        mThumbnailThread.clearQueue();
        mThumbnailThreadBWOUserProfPic.clearQueue();
        mThumbnailThread.quit();
        mThumbnailThreadBWOUserProfPic.quit();

        mPlayer.stop();
    }

    /**
     * The threads stay alive here so the retained fragment can reuse them when a new view is
     * created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear all the thumbnails pending because they may reference views
        // that no longer exist
        mThumbnailThread.clearQueue();
        mThumbnailThreadBWOUserProfPic.clearQueue();
    } // On destroyview

    /**
     * The list comes from the superclass layout. Registering it for context menus lets the rows'
     * long press handlers open list_media_item_context, with the row position in
     * AdapterContextMenuInfo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View containerview = super.onCreateView(inflater, parent, savedInstanceState);
        listView = (ListView) containerview.findViewById(android.R.id.list);
        registerForContextMenu(listView);
        return containerview;
    }

    /**
     * Fetches posts off the UI thread. doInBackground builds the request URL from the saved
     * search, or from the user's preferred sub topic, and onPostExecute installs the result as a
     * new adapter.
     */
    private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<BWOUser>> {
        private String mUrl;

        /**
         * The base URL, to which doInBackground appends its query parameters.
         */
        private FetchItemsTask(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Chooses between three requests. A saved search query wins and is searched with option 1.
         * Without one, the recent posts request with option 1 is built, and if the user has a
         * non-empty preferred sub topic it is replaced by a search for that topic with option 3.
         * For a saved query of "cats", the URL carries method METHOD_SEARCH, the extras, media,
         * getOption 1 and text "cats", each value encoded by Uri.Builder.
         */
        @Override
        protected ArrayList<BWOUser> doInBackground(Void... params) {

            // Check if the activity is not yet attached to the fragment
            if (mActivity == null)
                return new ArrayList<BWOUser>();

            // This local shadows the field of the same name, so the sub topic assigned below does
            // not change the field.
            String query = PreferenceManager.getDefaultSharedPreferences(
                    mActivity).getString(OUBWListFragment.PREF_SEARCH_QUERY,
                    null);

            // These fragment fields are written from the background thread on each fetch.
            uJoinedDate = new Date();
            ServerDate = sdf.format(uJoinedDate);
            ServerTime = stf.format(uJoinedDate);

            String RunUrl;
            if (query != null) {
                // search for items based on search term query
                RunUrl = Uri
                        .parse(mUrl)
                        .buildUpon()
                        .appendQueryParameter("method", METHOD_SEARCH)
                        .appendQueryParameter(PARAMS_EXTRAS, EXTRA_SMALL_URL)
                        .appendQueryParameter(EXTRA_MEDIA,
                                EXTRA_RETURN_THIS_MEDIA)
                        .appendQueryParameter(GETOPTION, PARAMS_OPTION_1)
                        .appendQueryParameter(PARAMS_TEXT, query).build()
                        .toString();
            } else {

                // just fetch the latest items
                RunUrl = Uri
                        .parse(mUrl)
                        .buildUpon()
                        .appendQueryParameter("method", METHOD_GET_RECENT)
                        .appendQueryParameter(PARAMS_EXTRAS, EXTRA_SMALL_URL)
                        .appendQueryParameter(GETOPTION, PARAMS_OPTION_1)
                        .build().toString();

                // Search by the user's preferred sub topic if there is one
                if (mBWUser != null
                        && mBWUser.getBWUPreferenceSubTopic() != null
                        && !mBWUser.getBWUPreferenceSubTopic().equals("")) {
                    query = mBWUser.getBWUPreferenceSubTopic();
                    RunUrl = Uri
                            .parse(mUrl)
                            .buildUpon()
                            .appendQueryParameter("method", METHOD_SEARCH)
                            .appendQueryParameter(PARAMS_EXTRAS,
                                    EXTRA_SMALL_URL)
                            .appendQueryParameter(EXTRA_MEDIA,
                                    EXTRA_RETURN_THIS_MEDIA)
                            .appendQueryParameter(GETOPTION, PARAMS_OPTION_3)
                            .appendQueryParameter(PARAMS_TEXT, query).build()
                            .toString();
                }
            }

            // A new fetcher is built for each run; the field mOUBWSearchFetchr is not used here.
            return new OUBWSearchFetchr().fetchItems(RunUrl);
        }

        /**
         * Runs on the UI thread. A null result keeps the current adapter, and an empty list shows
         * an empty feed.
         */
        @Override
        protected void onPostExecute(ArrayList<BWOUser> bwouseritems) {
            mBWOUseritems = bwouseritems;
            if (mBWOUseritems != null && getActivity() != null) { // none once the screen is left
                BWOUserAdapter bwouseradapter = new BWOUserAdapter(
                        mBWOUseritems);
                setListAdapter(bwouseradapter);

            }
        } // On postExecute

    }// Async class

    /**
     * Binds posts to list_item_ou rows. The resource id 0 is passed to ArrayAdapter because
     * getView inflates its own layout and never uses the default one.
     */
    @SuppressLint("NewApi")
    private class BWOUserAdapter extends ArrayAdapter<BWOUser> {
        public BWOUserAdapter(ArrayList<BWOUser> bwousers) {
            super(getActivity(), 0, bwousers);
        }

        /**
         * Binds one post to a row, reusing convertView when the list offers one. The tag is set
         * before anything is queued, because both download listeners find the post through rowOf
         * and getTag. Every listener that needs the post uses the final item captured here, not
         * mBWOUser.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_ou, null);
            }

            final BWOUser item = getItem(position);
            // The row's post, which the thumbnail listeners find through rowOf.
            convertView.setTag(item);
            // The action bar subtitle is set to each bound post's name, so it ends up showing the
            // row bound last, and the step is skipped before API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActivity().getActionBar().setSubtitle(item.getBWOUserName());

            }

            getposition = position;

            TextView bwouTextView = (TextView) convertView
                    .findViewById(R.id.gallery_list_item_ounameTextView);
            // An empty name is replaced with the hint string; a null name is passed to setText as
            // is.
            bwouTextView.setText(item.getBWOUserName());
            if (item != null && item.getBWOUserName() != null
                    && item.getBWOUserName().equals("")) {
                bwouTextView.setText(R.string.user_search_empty_hint);
            }
            // Opens the author's tab screen with the post's ids, name and pictures value as
            // extras.
            bwouTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent suid = new Intent(mActivity, OUBWTabActivity.class);
                    // Send the OUBW user id to the next activity
                    suid.putExtra(OUBWTabActivity.EXTRA_BWOUID, String.valueOf(item.getBWOUID()));
                    suid.putExtra(OUBWTabActivity.EXTRA_BWOUStringID, item.getBWOUStringID());
                    suid.putExtra(OUBWTabActivity.EXTRA_BWOUSERNAME, item.getBWOUserName());

                    // Add the media pictures of this BWOUser
                    suid.putExtra(OUBWTabActivity.EXTRA_BWOUpictures, item.getBWOUpictures());
                    startActivity(suid);
                }
            });

            TextView oupostcommentTextView = (TextView) convertView
                    .findViewById(R.id.gallery_list_item_oubwcommentTextView);
            oupostcommentTextView.setText(item.getBWOUpicturetitles());

            TextView oupicturetagsTextView = (TextView) convertView
                    .findViewById(R.id.gallery_list_item_tagsTextView);
            oupicturetagsTextView.setText(item.getBWOUpicturetags());

            final ImageView mImageView = (ImageView) convertView
                    .findViewById(R.id.gallery_item_imageView);
            // Resets a recycled row to the placeholder so the previous post's image does not show
            // until the new download arrives.
            mImageView.setImageResource(R.drawable.ic_no_content_spaceman);

            final VideoView videoView = (VideoView) convertView
                    .findViewById(R.id.gallery_item_videoView1);

            // A new controller is made on every bind and handed to the media downloader along with
            // this row's views.
            final CustomVideoController mController = new CustomVideoController(mActivity, mActivity);

            // The row's background touch handler hides the controller on cancel; every other
            // action only breaks, and each event is consumed.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                    case MotionEvent.ACTION_MOVE:

                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        if (mController.isShowing()) {
                            mController.hide();
                        }
                    }
                    default:
                        break;
                    }
                    return true;
                }
            });
            // These fields point at the views of the row bound last. The listeners and the play
            // and stop buttons set them to their own row's views before use.
            mTableRowwithAudioControls = (TableRow) convertView
                    .findViewById(R.id.gallery_item_audioController);
            // The final local keeps this row's button for the click listeners, while the field is
            // shared by all rows and may point elsewhere by the time of a click.
            final Button playButton = mPlayButton = (Button) convertView
                    .findViewById(R.id.gallery_item_playButton);

            mStopButton = (Button) convertView
                    .findViewById(R.id.gallery_item_stopButton);

            // Stores this row's post index, which the player reads, then points mPlayButton back
            // at this row's button so updateButtons disables the right button while audio plays.
            mPlayButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // AudioPlayer plays the post stored under mediabwouserindex: this row's.
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                    .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
                    mPlayButton = playButton;
                    mPlayer.play(getActivity());
                    updateButtons();
                }
            });
            // Stops the shared player and then re-enables this row's play button through
            // updateButtons.
            mStopButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mPlayer.stop();
                    mPlayButton = playButton;
                    updateButtons();
                }
            });

            // oustorylinearLayout
            storylinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.gallery_item_oustorylinearLayout);

            // oustorytextView
            storytextView = (TextView) convertView
                    .findViewById(R.id.gallery_item_oustorytextView);

            // Profile picture view, reset to the placeholder before its download is queued.
            final ImageView ouprofpicimageview = (ImageView) convertView
                    .findViewById(R.id.gallery_item_imageView_oubwprofpic);
            ouprofpicimageview
                    .setImageResource(R.drawable.ic_no_content_spaceman);

            ImageView oushareImageView = (ImageView) convertView
                    .findViewById(R.id.gallery_item_share_imageView);

            // Shares a fixed subject and text through the system chooser; no data from the post is
            // included.
            oushareImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Share a text message about this post
                    Intent sp = new Intent(Intent.ACTION_SEND);
                    sp.setType("text/plain");
                    sp.putExtra(Intent.EXTRA_SUBJECT,
                            "Belrefen - Explore and Love");
                    sp.putExtra(Intent.EXTRA_TEXT,
                            "Check out this post that I found on the app Belrefen! ");

                    sp = Intent.createChooser(sp, getString(R.string.user_listmedia_share));
                    startActivity(sp);
                }
            });

            ImageView oupostcommentimageView = (ImageView) convertView
                    .findViewById(R.id.gallery_item_comments_imageView);
            // The index is saved first so the comments screen can find this row's post.
            oupostcommentimageView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The index is stored before the screen starts.
                    PreferenceManager
                    .getDefaultSharedPreferences(mActivity)
                    .edit()
                    .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(item))
                    .commit();

                    mIntent = new Intent(mActivity, UCommentListActivity.class);

                    startActivity(mIntent);

                }
            });

            // Drawn again on every bind, so a row scrolled away and back shows a new count. With
            // bounds 0 and 32000 it can be any value from 0 to 32000.
            final int randomCount = randomCount(COUNT_LIKE_MIN,
                    COUNT_LIKE_MAX);
            final TextView oupostlikeTextView = (TextView) convertView
                    .findViewById(R.id.gallery_item_like_textView);
            oupostlikeTextView.setText(String.valueOf(randomCount));
            final ImageView oupostlikeimageView = (ImageView) convertView
                    .findViewById(R.id.gallery_item_like_imageView);
            // Flips the fragment-wide like flag and the icon. With a drawn count of 1200, the
            // first click shows the "on" icon and 1201, and the next shows "off" and 1200 again.
            oupostlikeimageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggle the liked picture and update the count
                    if (!ouphotoLike) {
                        oupostlikeimageView
                                .setImageResource(R.drawable.ic_launcher_emojikiss_on);
                        ouphotoLike = true;
                        oupostlikeTextView.setText(String
                                .valueOf(randomCount + 1));

                    } else {
                        oupostlikeimageView
                                .setImageResource(R.drawable.ic_launcher_emojikiss_off);
                        ouphotoLike = false;
                        oupostlikeTextView.setText(String
                                .valueOf(randomCount));

                    }
                }
            });

            ImageView oupostreblogimageView = (ImageView) convertView
                    .findViewById(R.id.gallery_item_reblog_imageView);
            // Saves this row's post index, then opens the reblog screen, which reads the saved
            // index.
            oupostreblogimageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PreferenceManager
                    .getDefaultSharedPreferences(mActivity)
                    .edit()
                    .putString("mediabwouserindex",
                            BWOUserLab.get(mActivity).indexOfBWOUser(item)).commit();
                            // Reblog the selected media
                            mIntent = new Intent(mActivity,
                                    BWUReblogMediaActivity.class);
                            startActivity(mIntent);
                        }
                    });
            // nsfw linear layout
            nsfwlinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.gallery_item_nsfwlinearLayout);

            // The yes button hides its parent overlay and so reveals the row behind it; the no
            // button keeps the overlay shown.
            over18YesButton = (Button) convertView
                    .findViewById(R.id.gallery_item_yesButton);
            over18NoButton = (Button) convertView
                    .findViewById(R.id.gallery_item_noButton);

            over18YesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The buttons sit in their row's overlay.
                    ((View) v.getParent()).setVisibility(View.INVISIBLE);
                }
            });
            over18NoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((View) v.getParent()).setVisibility(View.VISIBLE);
                }
            });

            // Queue the media of this item
            mThumbnailThread.queueThumbnail(mImageView, videoView, mController, mImageView,
                    item.getBWOUmediatype(), item.getBWOUvideos(),
                    item.getBWOUpictures(), item.getBWOUpicturewidths(),
                    item.getBWOUpictureheights());

            // The profile picture request needs a VideoView and a controller to match the
            // downloader's signature. These two are not added to any layout here.
            VideoView profpicvideoView = new VideoView(getActivity());
            CustomVideoController profpicvideoController = new CustomVideoController(
                    getActivity(), getActivity());
            // The drawable here is the placeholder set just above, so the requested size comes
            // from the placeholder. Intrinsic size replaces minimum size when both are above zero;
            // a 96 by 96 bitmap gives "96" and "96". The cast needs a BitmapDrawable.
            profpicdrawable = (BitmapDrawable) ouprofpicimageview
                    .getDrawable();

            if (profpicdrawable != null) {
                if (profpicdrawable.getMinimumWidth() > 0) {
                    thumbnailpicturewidth = String.valueOf(profpicdrawable
                            .getMinimumWidth());
                }
                if (profpicdrawable.getIntrinsicWidth() > 0) {
                    thumbnailpicturewidth = String.valueOf(profpicdrawable
                            .getIntrinsicWidth());
                }
                if (profpicdrawable.getMinimumHeight() > 0) {
                    thumbnailpictureheight = String.valueOf(profpicdrawable
                            .getMinimumHeight());
                }

                if (profpicdrawable.getIntrinsicHeight() > 0) {
                    thumbnailpictureheight = String.valueOf(profpicdrawable
                            .getIntrinsicHeight());
                }
            }

            // Queue the profile picture of this item
            mThumbnailThreadBWOUserProfPic.queueThumbnail(ouprofpicimageview,
                    profpicvideoView, profpicvideoController, ouprofpicimageview, MEDIA_TYPE_PHOTO,
                    item.getBWOUvideos(), item.getBWOUprofilepictures(), thumbnailpicturewidth,
                    thumbnailpictureheight);

            // The bound row is returned at once; both downloads finish later through the
            // listeners.
            return convertView;
        } // Function getview

    } // Class BWOUserAdapter

    /**
     * Use enabled to determine the status of a button
     */
    void updateButtons() {
        // Only the play button's state is updated: it is disabled while the shared player is
        // playing and enabled otherwise. mPlayButton must already point at the row that was
        // clicked.
        boolean playEnabled = !mPlayer.isPlaying();

        mPlayButton.setEnabled(playEnabled);
    }

    /**
     * Return random count range using max and min values
     *
     * @param getmin
     * @param getmax
     * @return a random value between getmin and getmax
     */
    public static int randomCount(int getmin, int getmax) {
        // nextInt(n) returns 0 to n minus 1, so adding getmin makes both limits inclusive. For 0
        // and 32000 it calls nextInt(32001) and gives 0 to 32000; getmax below getmin makes n zero
        // or negative, and nextInt then throws IllegalArgumentException.
        Random r = new Random();
        // Both limits are inclusive
        return r.nextInt(getmax - getmin + 1) + getmin;

    }

    /**
     * Uses the same menu resource for every row that opens a context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.getMenuInflater().inflate(R.menu.list_media_item_context,
                menu);
    }

    /**
     * Similar to Onoptions selected only for the item
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Check for the ID of the menu item you selected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The position in AdapterContextMenuInfo selects the post from the current adapter, and
        // that post is kept in mBWOUser for the cases below.
        int position = info.position;
        BWOUserAdapter adapter = (BWOUserAdapter) getListAdapter();
        mBWOUser = adapter.getItem(position);

        switch (item.getItemId()) {
        // Saves the chosen post's media to external storage. A photo uses the pictures value,
        // while video and audio use the videos value; the file name and extension come from the
        // path.
        case R.id.menu_item_download:
            if (mBWOUser != null) {
                mediaType = mBWOUser.getBWOUmediatype();
                if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
                    filePath = mBWOUser.getBWOUpictures();
                }
                if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
                    filePath = mBWOUser.getBWOUvideos();
                }
                if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
                    filePath = mBWOUser.getBWOUvideos();
                }
                if (filePath != null) {
                    // Three example paths: ".../media/clip.mp4" gives name "clip" and extension
                    // "mp4". ".../media/" ends in a slash, and ".../v1.2/clip" has its last dot
                    // before its last slash, so both get extension "mp4" and the current time in
                    // milliseconds as the name.
                    if (filePath.length() == (filePath.lastIndexOf("/") + 1) || filePath.lastIndexOf(".") < filePath.lastIndexOf("/")) { // no name, or no extension
                        file_extn = "mp4";
                        fileName = String.valueOf(System.currentTimeMillis());
                    } else {
                        file_extn = filePath.substring(filePath.lastIndexOf(".") + 1);
                        fileName = filePath.substring(
                                filePath.lastIndexOf("/") + 1,
                                filePath.lastIndexOf("."));
                    }

                    if (file_extn != null && fileName != null
                            && filePath != null) {
                        // The slash check keeps the folder join to exactly one slash:
                        // "/storage/emulated/0" gets "/Belrefen/", and a root ending in "/" gets
                        // "Belrefen/".
                        parentdir = Environment.getExternalStorageDirectory()
                                .toString();

                        // Check if the directory ends with a slash or not
                        if (parentdir.length() == parentdir.lastIndexOf("/") + 1) {
                            userfoldername = "Belrefen/";
                        } else {
                            userfoldername = "/Belrefen/";
                        }
                        try {
                            // The toast is shown before downloadUrl is called and whatever its
                            // outcome, and every exception from the download is caught and ignored
                            // here.
                            Toast.makeText(getActivity(),
                                    TOAST_FILE_DOWNLOADED,
                                    Toast.LENGTH_LONG).show();
                            mOUBWSearchFetchr.downloadUrl(filePath, parentdir
                                    + userfoldername, fileName + "." + file_extn);
                        } catch (FileNotFoundException
                                | ClientProtocolException e) {
                        } catch (IOException e) {
                        } catch (Exception e) {
                        }
                    }
                }

            }
            return true;
        // Saves the post index, which BWUFullScreenActivity reads, then opens that screen. The
        // media path chosen above is not passed on.
        case R.id.menu_item_fullscreen:
            if (mBWOUser != null) {
                mediaType = mBWOUser.getBWOUmediatype();
                if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
                    filePath = mBWOUser.getBWOUpictures();
                }
                if (mediaType.equals(MEDIA_TYPE_VIDEO)) {
                    filePath = mBWOUser.getBWOUvideos();
                }

                PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString("mediabwouserindex", BWOUserLab.get(mActivity).indexOfBWOUser(mBWOUser)).commit();
                // Show the media file on full screen mode
                mIntent = new Intent(mActivity, BWUFullScreenActivity.class);
                startActivity(mIntent);
            }
            return true;
        // Same fixed share text as the row's share button.
        case R.id.menu_item_share:
            // Share a text message about this post
            Intent sp = new Intent(Intent.ACTION_SEND);
            sp.setType("text/plain");
            sp.putExtra(Intent.EXTRA_SUBJECT, "Belrefen - Explore and Love");
            sp.putExtra(Intent.EXTRA_TEXT,
                    "Check out this post that I found on the app Belrefen! ");
            sp = Intent.createChooser(sp,
                    getString(R.string.user_listmedia_share));
            startActivity(sp);
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    } // onContextItemSelected

    /**
     * Row clicks do nothing; each row's own views carry the navigation.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }// onListItemClick

    /**
     * Only a count above zero changes the messages item: 3 sets its title to "3 " and makes it
     * visible. A count of zero leaves the item as the menu resource defines it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Show the count of new messages on the messages item
        MenuItem toggleMessageItem = menu.findItem(R.id.menu_item_messages);
        if (countnewMessage > 0) {
            toggleMessageItem.setTitle(String.valueOf(countnewMessage) + " ");

            toggleMessageItem.setVisible(true);
        }
    }

    /**
     * Before API 11 only the menu is inflated. From API 11 the search action view gets the host
     * activity's searchable configuration, so a submitted search is routed to that activity.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search_photo_gallery, menu);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;

        // Pull out the SearchView
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Get the data from our searchable.xml as a SearchableInfo
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        ComponentName name = getActivity().getComponentName();
        SearchableInfo searchInfo = searchManager.getSearchableInfo(name);
        searchView.setSearchableInfo(searchInfo);
    }

    /**
     * Starts the screen for each menu item. The messages item also turns on the polling alarms,
     * and the clear item drops the saved search before fetching again.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_item_search:
            getActivity().onSearchRequested();
            return true;
        // Turns on the three polling alarms before the messages screen opens.
        case R.id.menu_item_messages: {
            // Turn the polling alarms on
            PollService.setServiceAlarm(mActivity, true);

            PollInternetService.setServiceAlarm(mActivity, true);

            PollFeedService.setServiceAlarm(mActivity,
                    true);

            // Show the message activity
            mIntent = new Intent(mActivity, UMessageCrimeActivity.class);
            startActivity(mIntent);

            return true;
        }
        case R.id.menu_item_addmedia:
            mIntent = new Intent(mActivity, BWUAddMediaActivity.class);
            startActivity(mIntent);
            return true;
        case R.id.menu_item_feed:
            mIntent = new Intent(mActivity, BWUFeedActivity.class);
            startActivity(mIntent);

            return true;
        case R.id.menu_item_profile:// Just show the logged in user its own
            // profile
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
        // Opening the start screen is all this case does; no stored preference is cleared here.
        case R.id.menu_item_logout:
            // Go back to the start activity
            mIntent = new Intent(mActivity, UStartCrimeActivity.class);
            startActivity(mIntent);

            return true;
        // Putting null removes the key, so the next fetch falls back to recent posts or to the
        // user's preferred sub topic.
        case R.id.menu_item_clear:
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit().putString(PREF_SEARCH_QUERY, null).commit();
            updateItems();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
