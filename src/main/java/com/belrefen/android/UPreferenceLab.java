/*
 * Keeps UPreference objects in one in-memory list behind a lazily created single instance. get
 * builds the instance on its first call using the application context. The other methods read,
 * search and change that shared list.
 */
package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class UPreferenceLab {
    
    private static UPreferenceLab sUPreferenceLab;
    private Context mAppContext;
    /**
     * Static but created in the constructor, so addUPreference throws NullPointerException if it
     * is called before the first get.
     */
    private static ArrayList<UPreference> mUPreference;
    
    //Make this a singleton so there will only be one around
    private UPreferenceLab(Context appContext) {
        mAppContext = appContext;
        mUPreference = new ArrayList<UPreference>();
    }
    
    //only exist in one place
    public static UPreferenceLab get(Context c) {
        if (sUPreferenceLab == null) 
            sUPreferenceLab = new UPreferenceLab(c.getApplicationContext());
        
        return sUPreferenceLab;
    }
    
    public ArrayList<UPreference> getUPreference() {
        // Returns the list itself, so changes made by callers change the lab's contents.
        return mUPreference;
    }
    
    public UPreference getUPreference(UUID id) {
        // Linear scan that returns the first matching id, or null when none matches.
        for (UPreference uPreference : mUPreference) {
            if(uPreference.getUPreferenceID().equals(id))
                return uPreference;
        }
        return null;
    }
    
	public static void addUPreference(UPreference uPreference) {
		mUPreference.add(uPreference);
	}
    
  public void deleteUPreference(int position) 
	{	
    	// Throws IndexOutOfBoundsException for a position outside 0 to size minus one; later items
    	// shift down by one.
    	mUPreference.remove(position);
	}
    
    public void clearUPreference()
    {
        mUPreference.clear();
    }
    
}
