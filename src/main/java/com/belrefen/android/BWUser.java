/*
 * Holds one user's profile in memory: id, name, email, password, join date, location and
 * coordinates, preference flags, and picture URLs with their loaded bitmaps. The constructor gives
 * every string field a non-null default of "", a random UUID with its string copy, the current
 * time as join date and zero coordinates, while the bitmaps start null. Accessors read and replace
 * fields directly with no checks, and toString returns the name, so printing the object shows it.
 */
package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.UUID;

public class  BWUser {

    /**
     * Starts at -1 and changes only through its setter.
     */
    private long BWUserQueryDatabaseId;
    private UUID BWUID;
    /**
     * String form of BWUID made in the constructor; either setter changes one field without the
     * other, so a caller replacing the id must set both to keep them matching.
     */
    private String BWUStringID;
    private String BWUserName;
    private String BWUserEmail;
    private String BWUserPassword;
    /**
     * Set to the construction time, not read from anywhere.
     */
    private Date BWUserDateJoined;
    private String BWUserLocation;
    /**
     * Boxed Double, so a setter can store null; unboxing the getter result to double would then
     * throw NullPointerException.
     */
    private Double BWUserLongitude;
    private Double BWUserLatitude;
    private String BWUserAbout;
    /**
     * Starts at 0; any int is accepted.
     */
    private int BWUserDistance;

    private String BWUPreferenceSubTopic;
    /**
     * Both preference flags start false.
     */
    private boolean BWUserMenPreference;
    private boolean BWUserWomenPreference;
    private String BWUserpictures;
    /**
     * Not set by the constructor, so it is null until setBWUserpicturesbitmaps runs, unlike the
     * string fields, which start empty.
     */
    private Bitmap BWUserpicturesbitmaps;

    private String BWUprofilepictures;
    /**
     * Also null until its setter runs.
     */
    private Bitmap BWUprofilepicturesbitmaps;
    private String BWUmediansfw;
    private String BWUmediaprivacy;
    private String BWUmidbw;

    @Override
    public String toString() {
        // Empty by default, and null if setBWUserName was given null.
        return BWUserName;
    }

    public BWUser() {
        BWUserQueryDatabaseId = -1;
        // Each new object gets a random id; the next line stores its text form.
        BWUID = UUID.randomUUID();
        BWUStringID = String.valueOf(BWUID);
        BWUserDateJoined = new Date();
        BWUserName = "";
        BWUserEmail = "";
        BWUserPassword= "";
        BWUserLocation= "";
        BWUserLongitude= 0.0;
        BWUserLatitude= 0.0;
        BWUserAbout= "";
        BWUserDistance = 0;

        BWUPreferenceSubTopic = "";
        BWUserMenPreference = false;
        BWUserWomenPreference = false;
        BWUserpictures = "";

        BWUprofilepictures = "";
        BWUmediansfw = "";
        BWUmediaprivacy = "";
        BWUmidbw = "";
    }


    public long getBWUserQueryDatabaseId() {
        return BWUserQueryDatabaseId;
    }

    public void setBWUserQueryDatabaseId(long bWUserQueryDatabaseId) {
        BWUserQueryDatabaseId = bWUserQueryDatabaseId;
    }

    public UUID getBWUID() {
        return BWUID;
    }

    /**
     * Leaves BWUStringID unchanged.
     */
    public void setBWUID(UUID bWUID) {
        BWUID = bWUID;
    }


    public String getBWUStringID() {
        return BWUStringID;
    }

    public void setBWUStringID(String bWUStringID) {
        BWUStringID = bWUStringID;
    }

    public String getBWUserName() {
        return BWUserName;
    }

    public void setBWUserName(String bWUserName) {
        BWUserName = bWUserName;
    }

    public String getBWUserEmail() {
        return BWUserEmail;
    }

    public void setBWUserEmail(String bWUserEmail) {
        BWUserEmail = bWUserEmail;
    }


    public int getBWUserDistance() {
        return BWUserDistance;
    }

    public void setBWUserDistance(int bWUserDistance) {
        BWUserDistance = bWUserDistance;
    }

    public String getBWUPreferenceSubTopic() {
        return BWUPreferenceSubTopic;
    }

    public void setBWUPreferenceSubTopic(String bWUPreferenceSubTopic) {
        BWUPreferenceSubTopic = bWUPreferenceSubTopic;
    }

    public boolean isBWUserMenPreference() {
        return BWUserMenPreference;
    }

    public void setBWUserMenPreference(boolean bWUserMenPreference) {
        BWUserMenPreference = bWUserMenPreference;
    }

    public boolean isBWUserWomenPreference() {
        return BWUserWomenPreference;
    }

    public void setBWUserWomenPreference(boolean bWUserWomenPreference) {
        BWUserWomenPreference = bWUserWomenPreference;
    }


    public String getBWUserpictures() {
        return BWUserpictures;
    }

    public void setBWUserpictures(String bWUserpictures) {
        BWUserpictures = bWUserpictures;
    }

    public Bitmap getBWUserpicturesbitmaps() {
        return BWUserpicturesbitmaps;
    }

    public void setBWUserpicturesbitmaps(Bitmap bWUserpicturesbitmaps) {
        BWUserpicturesbitmaps = bWUserpicturesbitmaps;
    }

    public String getBWUprofilepictures() {
        return BWUprofilepictures;
    }

    public void setBWUprofilepictures(String bWUprofilepictures) {
        BWUprofilepictures = bWUprofilepictures;
    }

    public Bitmap getBWUprofilepicturesbitmaps() {
        return BWUprofilepicturesbitmaps;
    }

    public void setBWUprofilepicturesbitmaps(Bitmap bWUprofilepicturesbitmaps) {
        BWUprofilepicturesbitmaps = bWUprofilepicturesbitmaps;
    }

    public String getBWUmediansfw() {
        return BWUmediansfw;
    }

    public void setBWUmediansfw(String bWUmediansfw) {
        BWUmediansfw = bWUmediansfw;
    }

    public String getBWUmediaprivacy() {
        return BWUmediaprivacy;
    }

    public void setBWUmediaprivacy(String bWUmediaprivacy) {
        BWUmediaprivacy = bWUmediaprivacy;
    }

    public String getBWUmidbw() {
        return BWUmidbw;
    }

    public void setBWUmidbw(String bWUmidbw) {
        BWUmidbw = bWUmidbw;
    }


    public String getBWUserPassword() {
        return BWUserPassword;
    }

    /**
     * Stored exactly as given, with no transformation.
     */
    public void setBWUserPassword(String bWUserPassword) {
        BWUserPassword = bWUserPassword;
    }


    public Date getBWUserDateJoined() {
        return BWUserDateJoined;
    }

    public void setBWUserDateJoined(Date bWUserDateJoined) {
        BWUserDateJoined = bWUserDateJoined;
    }


    public String getBWUserLocation() {
        return BWUserLocation;
    }


    public void setBWUserLocation(String bWUserLocation) {
        BWUserLocation = bWUserLocation;
    }


    /**
     * Null only if a setter stored null; the constructor sets 0.0.
     */
    public Double getBWUserLongitude() {
        return BWUserLongitude;
    }


    public void setBWUserLongitude(Double bWUserLongitude) {
        BWUserLongitude = bWUserLongitude;
    }


    public Double getBWUserLatitude() {
        return BWUserLatitude;
    }


    public void setBWUserLatitude(Double bWUserLatitude) {
        BWUserLatitude = bWUserLatitude;
    }


    public String getBWUserAbout() {
        return BWUserAbout;
    }


    public void setBWUserAbout(String bWUserAbout) {
        BWUserAbout = bWUserAbout;
    }





}
