package com.belrefen.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

public class AudioPlayer {
    private static final String TAG = "CustomVideoController";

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
     * RELEASES ANY EARLIER PLAYER, THEN PLAYS THE VIDEO URL OF THE USER AT THE LIST INDEX SAVED
     * UNDER "mediabwouserindex".
     */
    public void play(Context c) {
        stop();
        mediaindex = PreferenceManager.getDefaultSharedPreferences(c)
                .getString("mediabwouserindex",null);

        BWOUserLab.get(c);
        mBWOUser = BWOUserLab.get(c).getBWOUsers().get(Integer.parseInt(mediaindex));

        // MEDIAURL IS STATIC, SO A NULL USER LEAVES THE URL FROM THE LAST CALL IN PLACE.
        if (mBWOUser != null) {
            mediaUrl = mBWOUser.getBWOUvideos();
        }

        uri = Uri.parse(mediaUrl);

        mPlayer = MediaPlayer.create(c, uri);
        if (mPlayer == null) {
            return; // THE MEDIA COULD NOT BE OPENED: NOTHING PLAYS.
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // RELEASING ON COMPLETION MAKES ISPLAYING RETURN FALSE ONCE PLAYBACK ENDS.
                stop();
            }
        });

        mPlayer.start();
    }

    /**
     * TRUE FROM PLAY UNTIL STOP OR THE END OF PLAYBACK.
     */
    public boolean isPlaying() {
        return (mPlayer != null);
    }
}
