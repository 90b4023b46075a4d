/*
 * Shows one posted media item full screen as a photo, a video, an audio clip with play and stop
 * buttons, or a text story over a picture. newInstance or onCreate fill static fields with the
 * media type, URL and bitmap. onCreate takes them from the BWOUser whose list position is stored
 * as a string preference, and onCreateView then branches on the type to set up the matching views.
 * The video position saved in onSaveInstanceState is read back once the recreated video is
 * prepared, and the audio player is stopped when the fragment is destroyed.
 */
package com.belrefen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

public class BWUFullScreenFragment extends VisibleFragment {
    /**
     * Bundle key for the video position in milliseconds, written on save and read when the video
     * is prepared.
     */
    private static final String KEY_INDEX = "index";

    /**
     * Preference key whose string value onCreate parses as a position in the BWOUser list.
     */
    public static final String PREF_MEDIA_INDEX = "mediabwouserindex";

    private  int currenttime;


    LinearLayout storylinearLayout;
    TextView storytextView;


    private Intent mIntent;
    private VideoView videoView;
    private ImageView imageView;

    /**
     * Each type is matched by exact equals against mediaType, so a type string that matches none
     * of these leaves every view as the layout inflates it.
     */
    private String MEDIA_TYPE_PHOTO = "photo";
    private String MEDIA_TYPE_VIDEO = "video";
    private String MEDIA_TYPE_AUDIO = "audio";
    private String MEDIA_TYPE_TEXT = "text";

    private BWOUser mBWOUser;


    private static final String TAG = "BWUFullScreenFragment";

    private Button mPlayButton;
    private Button mStopButton;
    private TableRow mTableRowwithAudioControls;
    private AudioPlayer mPlayer = new AudioPlayer();



    private Activity mActivity;

    /**
     * Static, so every instance shares them: the latest newInstance or onCreate call decides what
     * any fragment of this class shows.
     */
    private static String mediaType;
    private static String mediaUrl;
    private static Bitmap mBitmap;

    private static String mediaindex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate and the video controller use this reference; onAttach runs before onCreate, so
        // it is set in time.
        mActivity = activity;
    }



    @Override
    public void onCreate(Bundle savedIntanceState) {
        super.onCreate(savedIntanceState);
        getActivity().setTitle(R.string.menu_item_belrefen);



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mediaindex = prefs.getString(PREF_MEDIA_INDEX, null);


        BWOUserLab.get(mActivity);
        // The preference must hold a decimal index inside the list, e.g. "2" selects the third
        // user; a null or non-numeric value makes parseInt throw NumberFormatException.
        mBWOUser = BWOUserLab.get(mActivity).getBWOUsers().get(Integer.parseInt(mediaindex));

        if(mBWOUser!=null) {

            mediaType = mBWOUser.getBWOUmediatype();
            // each post shows its own picture, or none
            mBitmap = mBWOUser.getBWOUpicturesbitmaps();
            if(mediaType.equals(MEDIA_TYPE_PHOTO)){
                mediaUrl = mBWOUser.getBWOUpictures();
            }

            // Video, audio and text items all take their URL from the videos field; only photos
            // use the pictures field.
            if(  mediaType.equals(MEDIA_TYPE_VIDEO)
                    || mediaType.equals(MEDIA_TYPE_AUDIO)
                    || mediaType.equals(MEDIA_TYPE_TEXT)
                    ){
                mediaUrl = mBWOUser.getBWOUvideos();
            }

            // The activity title switches to the user's name only when it is non-null and
            // non-empty; otherwise the menu title set above stays.
            if (mBWOUser.getBWOUserName() != null) {
                if (!mBWOUser.getBWOUserName().equals("")) {

                    mActivity.setTitle(mBWOUser.getBWOUserName());

                }
            }
        }

    }

    /**
     * The values go into static fields instead of an arguments Bundle, so they apply to every
     * instance and are replaced if onCreate finds a user record.
     */
    public static BWUFullScreenFragment newInstance(Bitmap bitmap,String mediatype,String mediaurl) {
        mBitmap = bitmap;
        mediaType = mediatype;
        mediaUrl = mediaurl;
        BWUFullScreenFragment fragment = new BWUFullScreenFragment();

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View fullscreenview = inflater.inflate(R.layout.fragment_fullscreen, parent, false);



        imageView = (ImageView) fullscreenview.findViewById(R.id.fullScreen_imageView);
        videoView = (VideoView) fullscreenview.findViewById(R.id.fullScreen_videoView);

        mTableRowwithAudioControls = (TableRow)fullscreenview.findViewById(R.id.gallery_item_audioController);

        storylinearLayout = (LinearLayout) fullscreenview.findViewById(R.id.gallery_item_oustorylinearLayout);
        storytextView = (TextView) fullscreenview.findViewById(R.id.gallery_item_oustorytextView);


        // mediaType must be non-null here; the four checks are independent and at most one of them
        // matches.
        if( mediaType.equals(MEDIA_TYPE_PHOTO)){
            videoView.setVisibility(View.INVISIBLE);

            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }
        }
        if( mediaType.equals(MEDIA_TYPE_VIDEO)){

            imageView.setVisibility(View.INVISIBLE);



            CustomVideoController mediaController = new CustomVideoController(
                    mActivity, mActivity);

            Uri uri = Uri.parse(mediaUrl);

            videoView.setVideoURI(uri);


            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // Playback starts only after preparation; on a recreated fragment the saved position
            // is then sought, defaulting to 0 so a missing key plays from the beginning.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    videoView.requestFocus();
                    videoView.start();

                    // restore video state
                    if (savedInstanceState != null) {
                        currenttime  = savedInstanceState.getInt(KEY_INDEX,0);
                        videoView.seekTo(currenttime);


                    }

                }

            });


        }
        if(mediaType.equals(MEDIA_TYPE_AUDIO)){
            videoView.setVisibility(View.INVISIBLE);

            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }


            // This local lookup shadows the field of the same name, so the field set earlier is
            // not changed.
            TableRow mTableRowwithAudioControls = (TableRow)fullscreenview.findViewById(R.id.gallery_item_audioController);
            if(mTableRowwithAudioControls!=null){
                mTableRowwithAudioControls.setVisibility(View.VISIBLE);
            }

            mPlayButton = (Button)fullscreenview.findViewById(R.id.gallery_item_playButton);
            mStopButton = (Button)fullscreenview.findViewById(R.id.gallery_item_stopButton);

            // Updating the buttons right after play disables Play while the clip is playing.
            mPlayButton.setOnClickListener(new View.OnClickListener(){

                @Override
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
        // Text items show the picture plus the story layout, filled from the user's picture title
        // when one exists.
        if(mediaType.equals(MEDIA_TYPE_TEXT)){

            videoView.setVisibility(View.INVISIBLE);

            if (mBitmap != null) {
                imageView.setImageBitmap(mBitmap);
            }


            storylinearLayout.setVisibility(View.VISIBLE);
            storytextView.setVisibility(View.VISIBLE);


            if(mBWOUser!=null){
                if(mBWOUser.getBWOUpicturetitles()!=null){
                    storytextView.setText(mBWOUser.getBWOUpicturetitles());
                }
            }


        }


        return fullscreenview;
    }

    /**
     * Only Play changes state: it is disabled while the player reports playing, and Stop stays
     * enabled.
     */
    void updateButtons() {
        boolean playing = mPlayer.isPlaying();
        mPlayButton.setEnabled(!playing);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.stop(); // the sound ends with its screen
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The position is saved whatever the media type, since videoView is looked up for every
        // type.
        super.onSaveInstanceState(savedInstanceState);
        // position of the currently playing video

        savedInstanceState.putInt(KEY_INDEX, videoView.getCurrentPosition());
    }




}
