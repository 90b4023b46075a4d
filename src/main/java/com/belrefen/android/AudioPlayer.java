package com.belrefen.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    private MediaPlayer mPlayer;
    private Uri uri;
    private static String mediaindex;
    private static String mediaUrl;
    private static String mediaType;

    private BWOUser mBWOUser;

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Releases any earlier player, then plays the video URL of the user at the list index saved
     * under "mediabwouserindex".
     */
    public void play(Context c) {
        stop();
        mediaindex = PreferenceManager.getDefaultSharedPreferences(c)
                .getString("mediabwouserindex",null);

        BWOUserLab.get(c);
        mBWOUser = BWOUserLab.get(c).getBWOUsers().get(Integer.parseInt(mediaindex));

        // mediaUrl is static, so a null user leaves the URL from the last call in place.
        if (mBWOUser != null) {
            mediaUrl = mBWOUser.getBWOUvideos();
        }

        uri = Uri.parse(mediaUrl);

        mPlayer = MediaPlayer.create(c, uri);
        if (mPlayer == null) {
            return; // the media could not be opened: nothing plays.
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion makes isPlaying return false once playback ends.
                stop();
            }
        });

        mPlayer.start();
    }

    /**
     * True from play until stop or the end of playback.
     */
    public boolean isPlaying() {
        return (mPlayer != null);
    }
}
