/*
 * Holds one selectable preference entry: name, topic, subtopic, picture reference, date, time and
 * a selection flag, with a random UUID and its string form as identifiers. toString returns the
 * name. The fragment's adapter sets the flag when a checkbox changes, and the "next" menu handler
 * joins the subtopic and string ID of every selected entry into its request.
 */
package com.belrefen.android;

import java.util.UUID;

public class UPreference {
	private UUID UPreferenceID = UUID.randomUUID();
	/**
	 * Boxed Boolean; the menu handler unboxes it directly, so storing null would throw there.
	 */
	private Boolean UPreferenceisSelected =false;
	/**
	 * Fixed from the initial UUID at construction, and setUPreferenceID does not refresh it. This
	 * string is what the menu handler sends, while lab lookups use the UUID.
	 */
	private String StringUPreferenceID = String.valueOf(UPreferenceID);
	private String UPreferenceName ="";
	private String UPreferenceTopic = "";
	private String UPreferenceSubTopic = "";
	private String UPreferencePicture = "";
	private String UPreferenceDate = "";
	private String UPreferenceTime = "";
	
	
	public UPreference() {
		
	}

	@Override
	public String toString(){
		return UPreferenceName;
	}

	public UUID getUPreferenceID() {
		return UPreferenceID;
	}


	public void setUPreferenceID(UUID uPreferenceID) {
		UPreferenceID = uPreferenceID;
	}

	
	public String getStringUPreferenceID() {
		return StringUPreferenceID;
	}


	public void setStringUPreferenceID(String stringUPreferenceID) {
		StringUPreferenceID = stringUPreferenceID;
	}

	public String getUPreferenceName() {
		return UPreferenceName;
	}


	public void setUPreferenceName(String uPreferenceName) {
		UPreferenceName = uPreferenceName;
	}


	public String getUPreferenceTopic() {
		return UPreferenceTopic;
	}


	public void setUPreferenceTopic(String uPreferenceTopic) {
		UPreferenceTopic = uPreferenceTopic;
	}


	public String getUPreferencePicture() {
		return UPreferencePicture;
	}


	public void setUPreferencePicture(String uPreferencePicture) {
		UPreferencePicture = uPreferencePicture;
	}


	public String getUPreferenceSubTopic() {
		return UPreferenceSubTopic;
	}


	public void setUPreferenceSubTopic(String uPreferenceSubTopic) {
		UPreferenceSubTopic = uPreferenceSubTopic;
	}


	public Boolean getUPreferenceisSelected() {
		return UPreferenceisSelected;
	}


	public void setUPreferenceisSelected(Boolean uPreferenceSelected) {
		UPreferenceisSelected = uPreferenceSelected;
	}


	public String getUPreferenceDate() {
		return UPreferenceDate;
	}


	public void setUPreferenceDate(String uPreferenceDate) {
		UPreferenceDate = uPreferenceDate;
	}


	public String getUPreferenceTime() {
		return UPreferenceTime;
	}


	public void setUPreferenceTime(String uPreferenceTime) {
		UPreferenceTime = uPreferenceTime;
	}

}
