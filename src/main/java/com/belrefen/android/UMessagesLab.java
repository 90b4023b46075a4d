/*
 * Keeps one shared in-memory list of UMessages for the process. get builds the single instance on
 * its first call, using the application context, and callers read, add, remove by index and clear
 * the list through it. get must run before the static addUMessages, because the list is created
 * only in the constructor.
 */
package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class UMessagesLab {
	
	private static UMessagesLab sUMessagesLab;
	
	private Context mAppContext;
	private static ArrayList<UMessages> mUMessages;
	
	private UMessagesLab(Context appContext) {
		mAppContext = appContext;
		mUMessages = new ArrayList<UMessages>();
		           
		for (int i = 0; i < 10; i++) {
			UMessages c = new UMessages();
			c.setUMessagesID("Person #"+ i);
			c.setUMessages("Message #" + i);
			c.setUMOUID(UUID.randomUUID());
		}
		
	}
	
	public static UMessagesLab get(Context c) {
		if (sUMessagesLab == null) {
			sUMessagesLab = new UMessagesLab(c.getApplicationContext());
		}
		return sUMessagesLab;
	}
	
	public ArrayList<UMessages> getUMessages() {
		return mUMessages;
	}
	/**
	 * Scans the list and matches on the UUID's string form; returns the first match, or null when
	 * none matches.
	 */
	public UMessages getUMessages(String id) {
		for (UMessages c : mUMessages) {
			if (c.getUMOUID().toString().equals(id)) {
				return c;
			}
		}
		return null;
	}	
	public static void addUMessages(UMessages c){	
		mUMessages.add(c);
	}
	public void deleteUMessages(int i){	
		mUMessages.remove(i);
	}
	public void clearUMessages(){	
		mUMessages.clear();
	}

}
