/*
 * Holds one message entry as a plain mutable bean. It stores strings for another user's name,
 * display name and picture, and the last message with its date and time. It also keeps plural
 * fields for names, pictures, messages, dates, times, privacy and NSFW values, plus an optional
 * decoded picture bitmap. Every string starts as "", so getters return "" rather than null until a
 * setter stores null; the bitmap starts null. Each instance draws a random UUID at construction,
 * and toString returns the message text, so an adapter that displays items by toString shows that
 * text.
 */
package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.UUID;

public class UMessages {


	/**
	 * Null until set; it is stored apart from the string picture field, and nothing here keeps the
	 * two in step.
	 */
	private Bitmap UMessagesOtherProfilePicturebitmap;
	/**
	 * Random per instance; UMessagesLab.getUMessages(String) finds entries by comparing this
	 * value's string form, not UMessagesID.
	 */
	private UUID UMOUID = UUID.randomUUID();
	/**
	 * Computed once from the initial UUID when the field initializers run; setUMOUID does not
	 * update it later, and setUMessagesID does not change the UUID, so the two can differ.
	 */
	private String UMessagesID = String.valueOf(UMOUID);
	private String UMessagesOtherUserName = "";
	private String UMessagesOtherDisplayName = "";
	private String UMessagesOtherProfilePicture = "";
	private String UMessagesLast = "";
	private String UMessagesLastDate = "";
	private String UMessagesLastTime = "";
	private String UMessagesUserNames = "";
	private String UMessagesDisplayNames = "";
	private String UMessagesProfilePictures = "";
	private String UMessages = "";
	private String UMessagesDates = "";
	private String UMessagesTimes = "";
	private String UMessagesPrivacys = "";

	private String UMessagesNSFWs = "";




	public UMessages() {

	}
	
	/**
	 * Returns the message body ("" for a fresh instance) rather than any ID.
	 */
	@Override
	public String toString(){
		return UMessages;
	}




	public UUID getUMOUID() {
		return UMOUID;
	}


	/**
	 * Replacing the UUID changes which id string UMessagesLab lookups match, but leaves
	 * UMessagesID as it was.
	 */
	public void setUMOUID(UUID uMOUID) {
		UMOUID = uMOUID;
	}

	public String getUMessagesID() {
		return UMessagesID;
	}


	public void setUMessagesID(String uMessagesID) {
		UMessagesID = uMessagesID;
	}

	public String getUMessagesOtherUserName() {
		return UMessagesOtherUserName;
	}


	public void setUMessagesOtherUserName(String uMessagesOtherUserName) {
		UMessagesOtherUserName = uMessagesOtherUserName;
	}

	public String getUMessagesOtherDisplayName() {
		return UMessagesOtherDisplayName;
	}


	public void setUMessagesOtherDisplayName(String uMessagesOtherDisplayName) {
		UMessagesOtherDisplayName = uMessagesOtherDisplayName;
	}


	public String getUMessagesOtherProfilePicture() {
		return UMessagesOtherProfilePicture;
	}


	public void setUMessagesOtherProfilePicture(String uMessagesOtherProfilePicture) {
		UMessagesOtherProfilePicture = uMessagesOtherProfilePicture;
	}


	public String getUMessagesLast() {
		return UMessagesLast;
	}


	public void setUMessagesLast(String uMessagesLast) {
		UMessagesLast = uMessagesLast;
	}

	public String getUMessagesLastDate() {
		return UMessagesLastDate;
	}


	public void setUMessagesLastDate(String uMessagesLastDate) {
		UMessagesLastDate = uMessagesLastDate;
	}

	public String getUMessagesLastTime() {
		return UMessagesLastTime;
	}


	public void setUMessagesLastTime(String uMessagesLastTime) {
		UMessagesLastTime = uMessagesLastTime;
	}


	public String getUMessagesUserNames() {
		return UMessagesUserNames;
	}


	public void setUMessagesUserNames(String uMessagesUserNames) {
		UMessagesUserNames = uMessagesUserNames;
	}


	public String getUMessagesDisplayNames() {
		return UMessagesDisplayNames;
	}


	public void setUMessagesDisplayNames(String uMessagesDisplayNames) {
		UMessagesDisplayNames = uMessagesDisplayNames;
	}


	public String getUMessagesProfilePictures() {
		return UMessagesProfilePictures;
	}


	public void setUMessagesProfilePictures(String uMessagesProfilePictures) {
		UMessagesProfilePictures = uMessagesProfilePictures;
	}


	public Bitmap getUMessagesOtherProfilePicturebitmap() {
		return UMessagesOtherProfilePicturebitmap;
	}


	public void setUMessagesOtherProfilePicturebitmap(Bitmap uMessagesOtherProfilePicturebitmap) {
		UMessagesOtherProfilePicturebitmap = uMessagesOtherProfilePicturebitmap;
	}


	public String getUMessages() {
		return UMessages;
	}


	public void setUMessages(String uMessages) {
		UMessages = uMessages;
	}


	public String getUMessagesDates() {
		return UMessagesDates;
	}


	public void setUMessagesDates(String uMessagesDates) {
		UMessagesDates = uMessagesDates;
	}


	public String getUMessagesTimes() {
		return UMessagesTimes;
	}


	public void setUMessagesTimes(String uMessagesTimes) {
		UMessagesTimes = uMessagesTimes;
	}




	public String getUMessagesPrivacys() {
		return UMessagesPrivacys;
	}




	public void setUMessagesPrivacys(String uMessagesPrivacys) {
		UMessagesPrivacys = uMessagesPrivacys;
	}




	public String getUMessagesNSFWs() {
		return UMessagesNSFWs;
	}




	public void setUMessagesNSFWs(String uMessagesNSFWs) {
		UMessagesNSFWs = uMessagesNSFWs;
	}
}
