/*
 * Holds one comment's data: author user name and display name, a picture string and an optional
 * bitmap, the text, date, time, privacy and NSFW values, and two ids, MIDBW and CIDBW. Every
 * string field starts as "". Each new instance gets a random UUID, and UCommentID starts as that
 * UUID's string form. The two have separate setters, so after either setter runs they no longer
 * have to match.
 */
package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.UUID;

public class UComment {
	
	/**
	 * UCommentLab.getUComment(UUID) finds a comment by comparing this value.
	 */
	private UUID UCOUID = UUID.randomUUID();
	/**
	 * Taken once from the initial UUID; setUCOUID does not update it.
	 */
	private String UCommentID = String.valueOf(UCOUID);
    private String UCommentUserName = "";
    private String UCommentDisplayName = "";
    private String UCommentProfilePicture = "";
    /**
     * Null until setUCommentOtherProfilePicturebitmap is called.
     */
    private Bitmap UCommentOtherProfilePicturebitmap;
    private String UComment = "";
    private String UCommentDate = "";
    private String UCommentTime = "";     
    
    private String UCommentPrivacy = "";
    private String UCommentNSFW = "";
        
    private String MIDBW = "";
    private String CIDBW = "";
	
	public UComment()
	{

	}


	/**
	 * Returns the comment text, so anything that shows the object through toString shows the text,
	 * or "" when it was never set.
	 */
	public String toString() {
		return UComment;

	}

	public UUID getUCOUID() {
		return UCOUID;
	}

	/**
	 * Changes only the UUID; UCommentID keeps its old value.
	 */
	public void setUCOUID(UUID uCOUID) {
		UCOUID = uCOUID;
	}

	public String getUCommentID() {
		return UCommentID;
	}

	public void setUCommentID(String uCommentID) {
		UCommentID = uCommentID;
	}

	public String getUCommentUserName() {
		return UCommentUserName;
	}

	public void setUCommentUserName(String uCommentUserName) {
		UCommentUserName = uCommentUserName;
	}

	public String getUCommentDisplayName() {
		return UCommentDisplayName;
	}

	public void setUCommentDisplayName(String uCommentDisplayName) {
		UCommentDisplayName = uCommentDisplayName;
	}

	public String getUCommentProfilePicture() {
		return UCommentProfilePicture;
	}

	public void setUCommentProfilePicture(String uCommentProfilePicture) {
		UCommentProfilePicture = uCommentProfilePicture;
	}
	public Bitmap getUCommentOtherProfilePicturebitmap() {
		return UCommentOtherProfilePicturebitmap;
	}


	public void setUCommentOtherProfilePicturebitmap(
			Bitmap uCommentOtherProfilePicturebitmap) {
		UCommentOtherProfilePicturebitmap = uCommentOtherProfilePicturebitmap;
	}


	public String getUComment() {
		return UComment;
	}

	public void setUComment(String uComment) {
		UComment = uComment;
	}

	public String getUCommentDate() {
		return UCommentDate;
	}

	public void setUCommentDate(String uCommentDate) {
		UCommentDate = uCommentDate;
	}

	public String getUCommentTime() {
		return UCommentTime;
	}

	public void setUCommentTime(String uCommentTime) {
		UCommentTime = uCommentTime;
	}


	public String getMIDBW() {
		return MIDBW;
	}

	public void setMIDBW(String mIDBW) {
		MIDBW = mIDBW;
	}
	
	public String getCIDBW() {
		return CIDBW;
	}

	public void setCIDBW(String cIDBW) {
		CIDBW = cIDBW;
	}
	public String getUCommentPrivacy() {
		return UCommentPrivacy;
	}

	public void setUCommentPrivacy(String uCommentPrivacy) {
		UCommentPrivacy = uCommentPrivacy;
	}

	public String getUCommentNSFW() {
		return UCommentNSFW;
	}

	public void setUCommentNSFW(String uCommentNSFW) {
		UCommentNSFW = uCommentNSFW;
	}



}
