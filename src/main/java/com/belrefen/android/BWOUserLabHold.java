package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class BWOUserLabHold{

    /**
     * Created on the first call to get and kept for the life of the process.
     */
    private static BWOUserLabHold sBWOUserLabHold;

    private Context mAppContext;

    /**
     * A separate list from BWOUserLab's. addBWOUser needs get to have run once, or the list is
     * null.
     */
    private static ArrayList<BWOUser> mBWOUsers;

    private Boolean ifHold=false;

    private BWOUserLabHold(Context appContext){
        mAppContext = appContext;
        mBWOUsers = new ArrayList<BWOUser>();

        for (int i = 0; i < 10; i++) {
            BWOUser bwouser = new BWOUser();
            bwouser.setBWOUserName("Person #" + i);
            bwouser.setSelected(i % 2 == 0); // Every other one
        }
    }



    public static BWOUserLabHold get(Context c) {
        if (sBWOUserLabHold == null) {
            // The application context is kept, so no activity is held.
            sBWOUserLabHold = new BWOUserLabHold(c.getApplicationContext());
        }
        return sBWOUserLabHold;
    }

    public ArrayList<BWOUser> getBWOUsers() {
        return mBWOUsers;
    }
    public BWOUser getBWOUser(UUID bwoUserId) {
        for (BWOUser bwouser : mBWOUsers) {
            if (bwouser.getBWOUID().equals(bwoUserId)) {
                return bwouser;
            }
        }
        return null;
    }




    public static void addBWOUser(BWOUser bwouser) {mBWOUsers.add(bwouser);}

    // Delete data
    public void deleteBWOUser(int n) {
        // Throws IndexOutOfBoundsException when n is outside the list.
        mBWOUsers.remove(n);
    }

    public void clearBWOUser() {
        mBWOUsers.clear();
    }
}
