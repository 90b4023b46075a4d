package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class BWOUserLabHold{

    /**
     * CREATED ON THE FIRST CALL TO GET AND KEPT FOR THE LIFE OF THE PROCESS.
     */
    private static BWOUserLabHold sBWOUserLabHold;

    private Context mAppContext;

    /**
     * A SEPARATE LIST FROM BWOUSERLAB'S. ADDBWOUSER NEEDS GET TO HAVE RUN ONCE, OR THE LIST IS
     * NULL.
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
            // THE APPLICATION CONTEXT IS KEPT, SO NO ACTIVITY IS HELD.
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

    // DELETE DATA
    public void deleteBWOUser(int n) {
        // THROWS INDEXOUTOFBOUNDSEXCEPTION WHEN N IS OUTSIDE THE LIST.
        mBWOUsers.remove(n);
    }

    public void clearBWOUser() {
        mBWOUsers.clear();
    }
}
