package com.belrefen.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps one shared list of comments in a static field, created by the first call to get with the
 * application context. Lookup by UUID scans the list and returns null when nothing matches.
 * addUComment is static and only works once get has built the list.
 */
public class UCommentLab {
	private static ArrayList<UComment> mUComment;
	private static UCommentLab sUCommentLab;
	
	private Context mAppContext;  
	
	private UCommentLab(Context appContext) {
		mAppContext = appContext;
		mUComment = new ArrayList<UComment>();
		
		// The ten comments built here are not added to the list, so it starts empty.
		for(int i=0; i < 10; i++) {
            UComment c = new UComment();
            c.setUCommentID("Person #" + i);
            c.setUComment("Message #" + i);
            c.setUCOUID(UUID.randomUUID());
		}

	}

	public static UCommentLab get(Context c) {
		if(sUCommentLab == null) {
			sUCommentLab = new UCommentLab(c.getApplicationContext());
		}	
		return sUCommentLab;
		
	}

	public ArrayList<UComment> getUComment() {
		return mUComment;
		
	}
	public UComment getUComment(UUID id) {
		for(UComment c : mUComment) {
			if(c.getUCOUID().equals(id))
				return c;
		}
		return null;
	}

	public static void addUComment(UComment c ){
		mUComment.add(c);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when position is not between 0 and size-1.
	 */
	public void deleteUComment(int position ){
		mUComment.remove(position);
	}
	
	public void clearUComment(){
		mUComment.clear();
	}
	
	
	}
