/*
 * Holds one chat message as string fields describing both participants, the text, its date and
 * time, and privacy and NSFW flags, plus an optional decoded picture of the other participant.
 * Each object gets a random UUID identity when it is built and is then filled only through
 * setters. UMessageCrimeFragment's onListItemClick fills them this way, one per message of a
 * tapped conversation, and stores them in UMessageLab.
 */
package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.UUID;

public class UMessage {

	/**
	 * Random identity set by the constructor; UMessageLab.getUMessage(UUID) matches on this field,
	 * not on UMessageID.
	 */
	private UUID UMOUID;
	private String UMessageID;
	private String UMessageOtherUserName;
	private String UMessageOtherDisplayName;
	private String UMessageOtherProfilePicture;
	private String UMessageUserName;
	private String UMessageDisplayName;
	private String UMessageProfilePicture;
	/**
	 * The constructor does not set this field, so it stays null until its setter is called.
	 */
	private Bitmap UMessageOtherProfilePicturebitmap;
	private String UMessage;
	private String UMessageDate;	
	private String UMessageTime;
	private String UMessagePrivacy;
	private String UMessageNSFW;
	
	/**
	 * Every String field starts as "" so getters return empty text rather than null until set, and
	 * UMessageID starts as the text form of the new UUID.
	 */
	public UMessage() {
		
		UMOUID = UUID.randomUUID();
		UMessageID = String.valueOf(UMOUID);
		UMessageOtherUserName = "";
		UMessageOtherDisplayName = "";
		UMessageOtherProfilePicture = "";		
		UMessageUserName = "";
		UMessageDisplayName = "";
		UMessageProfilePicture = "";		
		UMessage = "";
		UMessageDate = "";
		UMessageTime = "";
		UMessagePrivacy = "";
		UMessageNSFW = "";
		
	}

	/**
	 * Yields only the message text, so anything that renders this object through toString shows
	 * just that text, or "" if it is unset.
	 */
	public String toString() {
		return UMessage;
	}	
	
	public UUID getUMOUID() {
		return UMOUID;
	}
	
	/**
	 * Replacing the UUID leaves UMessageID unchanged, so the two no longer match after this call.
	 */
	public void setUMOUID(UUID UMessageOUID) {
		this.UMOUID = UMessageOUID;
	}	
	
	public String getUMessageID() {
		return UMessageID;
	}

	public void setUMessageID(String UMessageID) {
		this.UMessageID = UMessageID;
	}
	
	public String getUMessageOtherUserName() {
		return UMessageOtherUserName;
	}

	public void setUMessageOtherUserName(String UMessageOtherUserName) {
		this.UMessageOtherUserName = UMessageOtherUserName;
	}
	
	public String getUMessageOtherDisplayName() {
		return UMessageOtherDisplayName;
	}

	public void setUMessageOtherDisplayName(String UMessageOtherDisplayName) {
		this.UMessageOtherDisplayName = UMessageOtherDisplayName;
	}	
	
	public String getUMessageOtherProfilePicture() {
		return UMessageOtherProfilePicture;
	}

	public void setUMessageOtherProfilePicture(String UMessageOtherProfilePicture) {
		this.UMessageOtherProfilePicture = UMessageOtherProfilePicture;
	}	
	
	public String getUMessageUserName() {
		return UMessageUserName;
	}

	public void setUMessageUserName(String UMessageUserName) {
		this.UMessageUserName = UMessageUserName;
	}
	
	public String getUMessageDisplayName() {
		return UMessageDisplayName;
	}

	public void setUMessageDisplayName(String UMessageDisplayName) {
		this.UMessageDisplayName = UMessageDisplayName;
	}	
	
	public String getUMessageProfilePicture() {
		return UMessageProfilePicture;
	}

	public void setUMessageProfilePicture(String UMessageProfilePicture) {
		this.UMessageProfilePicture = UMessageProfilePicture;
	}

	public Bitmap getUMessageOtherProfilePicturebitmap() {
		return UMessageOtherProfilePicturebitmap;
	}

	public void setUMessageOtherProfilePicturebitmap(
			Bitmap UMessageOtherProfilePicturebitmap) {
		this.UMessageOtherProfilePicturebitmap = UMessageOtherProfilePicturebitmap;
	}	
	
	public String getUMessage() {
		return UMessage;
	}

	public void setUMessage(String UMessage) {
		this.UMessage = UMessage;
	}

	public String getUMessageDate() {
		return UMessageDate;
	}

	public void setUMessageDate(String UMessageDate) {
		this.UMessageDate = UMessageDate;
	}	
	
	public String getUMessageTime() {
		return UMessageTime;
	}

	public void setUMessageTime(String UMessageTime) {
		this.UMessageTime = UMessageTime;
	}	
	
	public String getUMessagePrivacy() {
		return UMessagePrivacy;
	}

	public void setUMessagePrivacy(String UMessagePrivacy) {
		this.UMessagePrivacy = UMessagePrivacy;
	}	
	
	public String getUMessageNSFW() {
		return UMessageNSFW;
	}

	public void setUMessageNSFW(String UMessageNSFW) {
		this.UMessageNSFW = UMessageNSFW;
	}	
	
}
