package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

// ** BWOUserLab ** IS A SINGLETON HOLDING THE LIST OF USERS
public class BWOUserLab {

    /**
     * CREATED ON THE FIRST CALL TO GET AND THEN KEPT FOR THE LIFE OF THE PROCESS.
     */
    private static BWOUserLab sBWOUserLab;

    private Context mAppContext;

    /**
     * STATIC LIST. ADDBWOUSER NEEDS GET TO HAVE RUN ONCE, OR THE LIST IS NULL.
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
            // THE APPLICATION CONTEXT IS KEPT RATHER THAN THE CALLER'S, SO NO ACTIVITY IS HELD.
            sBWOUserLab = new BWOUserLab(c.getApplicationContext());
        }
            return sBWOUserLab;
    }

    public ArrayList<BWOUser> getBWOUsers() {
        return mBWOUsers;
    }
    /**
     * LINEAR SEARCH THAT RETURNS NULL WHEN NO ID MATCHES.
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
     * THE INDEX OF A LISTED POST, STORED AS "mediabwouserindex" FOR THE SCREENS OPENED ON IT. A POST
     * THAT A LATER FETCH CLEARED FROM THE LIST IS ADDED AGAIN.
     */
    public String indexOfBWOUser(BWOUser bwouser) {
        if (!mBWOUsers.contains(bwouser)) {
            mBWOUsers.add(bwouser);
        }
        return String.valueOf(mBWOUsers.indexOf(bwouser));
    }

    // DELETE DATA
    public void deleteBWOUser(int n) {
        mBWOUsers.remove(n);
    }
    public void clearBWOUser() {
        mBWOUsers.clear();
    }
}
