/*
 * Keeps one process-wide list of BWUser objects behind a singleton; the list is static, so
 * addBWUser reaches it without an instance once get has run, and lookup, deletion and clearing all
 * work on that same list.
 */
package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class BWUserLab {

    private static BWUserLab sBWUserLab;
    private Context mAppContext;
    private static ArrayList<BWUser> mBWUsers;

    private BWUserLab(Context appContext){
        mAppContext = appContext;
        mBWUsers = new ArrayList<BWUser>();
        for(int i = 0; i<10; i++){

            BWUser c = new BWUser();
            c.setBWUserName("Person #" + i);
            c.setBWUserDistance(100*i);
            c.setBWUserEmail("person"+i+"@mail.example");

        }
    }

    public static BWUserLab get(Context c){
        if(sBWUserLab==null){
            sBWUserLab = new BWUserLab(c.getApplicationContext());
        }
        return sBWUserLab;
    }

    public ArrayList<BWUser> getBWUsers() {
        return mBWUsers;
    }


    /**
     * Linear scan returning the first user whose UUID equals id, or null when none does.
     */
    public BWUser getBWUser(UUID id){
        for(BWUser c : mBWUsers){
            if(c.getBWUID().equals(id)) return c;
        }
        return null;
    }

    public static void addBWUser(BWUser mBWUser){
        mBWUsers.add(mBWUser);
    }

    /**
     * position must lie within the list; later entries shift down by one.
     */
    public void deleteBWUser(int position){
        mBWUsers.remove(position);
    }

    public void clearBWUser(){
        mBWUsers.clear();
    }

}
