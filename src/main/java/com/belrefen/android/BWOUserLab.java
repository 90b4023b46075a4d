package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

// BWOUserLab is a singleton holding the list of users
public class BWOUserLab {

    /**
     * Created on the first call to get and then kept for the life of the process.
     */
    private static BWOUserLab sBWOUserLab;

    private Context mAppContext;

    /**
     * Static list. addBWOUser needs get to have run once, or the list is null.
     */
    private static ArrayList<BWOUser> mBWOUsers;

    private BWOUserLab(Context appContext){
        mAppContext = appContext;
        mBWOUsers = new ArrayList<BWOUser>();

        for (int i = 0; i < 10; i++) {
            BWOUser bwouser = new BWOUser();
            bwouser.setBWOUserName("Person #" + i);
            bwouser.setSelected(i % 2 == 0); // Every other one
        }
    }



    public static BWOUserLab get(Context c) {
        if (sBWOUserLab == null) {
            // The application context is kept rather than the caller's, so no activity is held.
            sBWOUserLab = new BWOUserLab(c.getApplicationContext());
        }
            return sBWOUserLab;
    }

    public ArrayList<BWOUser> getBWOUsers() {
        return mBWOUsers;
    }
    /**
     * Linear search that returns null when no id matches.
     */
    public BWOUser getBWOUser(UUID bwoUserId) {
        for (BWOUser bwouser : mBWOUsers) {
            if (bwouser.getBWOUID().equals(bwoUserId)) {
                return bwouser;
            }
        }
        return null;
    }
    public static void addBWOUser(BWOUser bwouser) {mBWOUsers.add(bwouser); }

    /**
     * The index of a listed post, stored as "mediabwouserindex" for the screens opened on it. A post
     * that a later fetch cleared from the list is added again.
     */
    public String indexOfBWOUser(BWOUser bwouser) {
        if (!mBWOUsers.contains(bwouser)) {
            mBWOUsers.add(bwouser);
        }
        return String.valueOf(mBWOUsers.indexOf(bwouser));
    }

    // Delete data
    public void deleteBWOUser(int n) {
        mBWOUsers.remove(n);
    }
    public void clearBWOUser() {
        mBWOUsers.clear();
    }
}
