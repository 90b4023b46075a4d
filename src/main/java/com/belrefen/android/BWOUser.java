package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.UUID;

// HOLDS ONE USER'S PROFILE AND MEDIA DATA
public class BWOUser {
    /**
     * EACH NEW USER GETS A RANDOM ID. THE LABS' GETBWOUSER FINDS A USER BY COMPARING THIS VALUE
     * WITH EQUALS.
     */
    private UUID BWOUID = UUID.randomUUID();
    /**
     * COMPUTED ONCE WHEN THE USER IS CREATED. SETBWOUID DOES NOT UPDATE IT, SO SET BOTH TO KEEP
     * THEM MATCHED.
     */
    private String BWOUStringID = String.valueOf(BWOUID);

    /**
     * TEXT FIELDS START EMPTY, SO THEIR GETTERS RETURN "" RATHER THAN NULL ON A NEW USER.
     */
    private String BWOUserName = "";
    private String BWOUAbout = "";

    /**
     * SELECTED, FOLLOWING AND BLOCKED ALL START FALSE.
     */
    private boolean mSelected = false;

    private boolean mFollowing = false;

    private boolean mBlocked = false;

    private String BWOUserEmail = "";
    private String BWOUserLocation = "";

    private String BWOUpictures = "";
    /**
     * BITMAPS START NULL UNTIL SET. BWOUPROFILEPICTURES AND BWOUMEDIASTATUS ALSO START NULL,
     * UNLIKE THE OTHER STRINGS.
     */
    private Bitmap BWOUpicturesbitmaps;
    private String BWOUprofilepictures;
    private Bitmap BWOUprofilepicturesbitmaps;
    private String BWOUvideos = "";
    private String BWOUmediatype = "";
    private String BWOUmediastatus;

    private String BWOUmidbw = "";
    private String BWOUmediansfw = "";
    private String BWOUmediaprivacy = "";
    private String BWOUpicturetags = "";
    private String BWOUpicturetitles = "";
    private String BWOUpicturewidths = "";
    private String BWOUpictureheights = "";

    /**
     * THESE FIELDS ARE ALREADY EMPTY FROM THEIR INITIALIZERS, SO THE CONSTRUCTOR LEAVES THE STATE
     * UNCHANGED.
     */
    public BWOUser() {
        BWOUmidbw = "";
        BWOUpicturetags = "";
        BWOUpicturetitles = "";
        BWOUpicturewidths = "";
        BWOUpictureheights = "";
    }

    /**
     * LISTS AND ADAPTERS THAT SHOW THE OBJECT DIRECTLY DISPLAY THE USER NAME. A NEW USER SHOWS AN
     * EMPTY STRING.
     */
    @Override
    public String toString() {
        return BWOUserName;
    }


    public UUID getBWOUID() {
        return BWOUID;
    }
    /**
     * ONLY THE UUID CHANGES HERE. BWOUSTRINGID KEEPS ITS OLD VALUE.
     */
    public void setBWOUID(UUID id) {
        BWOUID = id;
    }

    public String getBWOUStringID(){
        return BWOUStringID;
    }
    public void setBWOUStringID(String mediaid) {
        BWOUStringID = mediaid;
    }

    public String getBWOUserName() {
        return BWOUserName;
    }
    public void setBWOUserName(String bwousername) {
        BWOUserName = bwousername;
    }

    public boolean getSelected() {
        return mSelected;
    }
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getFollowing() {
        return mFollowing;
    }
    public void setFollowing(boolean following) {
        mFollowing = following;
    }

    public boolean getBlocked() {
        return mBlocked;
    }
    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    public String getBWOUAbout() {
        return BWOUAbout;
    }
    public void setBWOUAbout(String bwouabout) {
        BWOUAbout = bwouabout;
    }

    public String getBWOUserEmail() {
        return BWOUserEmail;
    }
    public void setBWOUserEmail(String bwouemail) {
        BWOUserEmail = bwouemail;
    }

    public String getBWOUserLocation() {
        return BWOUserLocation;
    }
    public void setBWOUserLocation(String bwoulocation) {
        BWOUserLocation = bwoulocation;
    }

    public String getBWOUpictures() {
        return BWOUpictures;
    }
    public void setBWOUpictures(String bwoupictures) {
        BWOUpictures = bwoupictures;
    }

    public Bitmap getBWOUpicturesbitmaps() {
        return BWOUpicturesbitmaps;
    }
    public void setBWOUpicturesbitmaps(Bitmap bwoupicturesbitmaps) {
        BWOUpicturesbitmaps = bwoupicturesbitmaps;
    }

    public String getBWOUprofilepictures() {
        return BWOUprofilepictures;
    }
    public void setBWOUprofilepictures(String bwouprofilepictures) {
        BWOUprofilepictures = bwouprofilepictures;
    }

    public Bitmap getBWOUprofilepicturesbitmaps() {
        return BWOUprofilepicturesbitmaps;
    }
    public void setBWOUprofilepicturesbitmaps(Bitmap bwouprofilepicturesbitmaps) {
        BWOUprofilepicturesbitmaps = bwouprofilepicturesbitmaps;
    }

    public String getBWOUvideos() {
        return BWOUvideos;
    }
    public void setBWOUvideos(String bwouvideos) {
        BWOUvideos = bwouvideos;
    }

    public String getBWOUmediatype() {
        return BWOUmediatype;
    }
    public void setBWOUmediatype(String bwoumediatype) {
        BWOUmediatype = bwoumediatype;
    }

    public String getBWOUmidbw() {
        return BWOUmidbw;
    }
    public void setBWOUmidbw(String bwoumidbw) {
        BWOUmidbw = bwoumidbw;
    }

    public String getBWOUmediansfw() {
        return BWOUmediansfw;
    }
    public void setBWOUmediansfw(String bwoumediansfw) {
        BWOUmediansfw = bwoumediansfw;
    }

    public String getBWOUmediaprivacy() {
        return BWOUmediaprivacy;
    }
    public void setBWOUmediaprivacy(String bwoumediaprivacy) {
        BWOUmediaprivacy = bwoumediaprivacy;
    }

    public String getBWOUmediastatus() {
        return BWOUmediastatus;
    }
    public void setBWOUmediastatus(String bwoumediastatus) {
        BWOUmediastatus = bwoumediastatus;
    }

    public String getBWOUpicturetitles() {
        return BWOUpicturetitles;
    }
    public void setBWOUpicturetitles(String bwoupicturetitles) {
        BWOUpicturetitles = bwoupicturetitles;
    }

    public String getBWOUpicturetags() {
        return BWOUpicturetags;
    }
    public void setBWOUpicturetags(String bwoupicturetags) {
        BWOUpicturetags = bwoupicturetags;
    }

    public String getBWOUpicturewidths() {
        return BWOUpicturewidths;
    }
    public void setBWOUpicturewidths(String bwoupicturewidths) {
        BWOUpicturewidths = bwoupicturewidths;
    }

    public String getBWOUpictureheights() {
        return BWOUpictureheights;
    }
    public void setBWOUpictureheights(String bwoupictureheights) {
        BWOUpictureheights = bwoupictureheights;
    }
}
