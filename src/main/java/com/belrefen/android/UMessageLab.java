/*
 * Keeps the messages of the currently opened conversation in one process-wide list. Callers fill,
 * read and clear that list through a lazily created single instance.
 */
package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

//SINGLETON
public class UMessageLab {
	
	private Context mAppContext;
	/**
	 * The list is static and is replaced when the instance is built, which get does only while
	 * sUMessageLab is null.
	 */
	private static ArrayList<UMessage> mUMessage;
	private static UMessageLab sUMessageLab;
	
	private UMessageLab(Context appContext) 
	{
		mAppContext = appContext;
		mUMessage = new ArrayList<UMessage>();
	}

	public static UMessageLab get(Context c) {
		
		if (sUMessageLab == null)
		{
			// Keeps the application context rather than the caller's activity, so the lab does not
			// hold a screen in memory.
			sUMessageLab = new UMessageLab(c.getApplicationContext());
		}

		return sUMessageLab;
	}
	
	/**
	 * Returns the live list, so a caller's changes are seen by every other user of the lab.
	 */
	public ArrayList<UMessage> getUMessage() {
		return mUMessage;
	}	
	
	/**
	 * Linear search on UMOUID; returns null when no message matches.
	 */
	public UMessage getUMessage(UUID id) {
		Iterator<UMessage> iterator = mUMessage.iterator();
		while (iterator.hasNext())
		{
			UMessage c = iterator.next();
			if (c.getUMOUID().equals(id))
			{
				return c;
			}
		}
		return null;
	}
	
	public void addUMessage(UMessage c)	{
		mUMessage.add(c);
	}
	
	/**
	 * Removes by list index and shifts later messages down; an index outside the list throws.
	 */
	public void deleteUMessage(int position) {
		mUMessage.remove(position);		
	}
	
	public void clearUMessage() {
		mUMessage.clear();
	}


}
