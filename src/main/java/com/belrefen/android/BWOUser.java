package com.belrefen.android;

import android.graphics.Bitmap;

import java.util.UUID;

// Holds one user's profile and media data
public class BWOUser {
    /**
     * Each new user gets a random id. The labs' getBWOUser finds a user by comparing this value
     * with equals.
     */
    private UUID BWOUID = UUID.randomUUID();
    /**
     * Computed once when the user is created. setBWOUID does not update it, so set both to keep
     * them matched.
     */
    private String BWOUStringID = String.valueOf(BWOUID);

    /**
     * Text fields start empty, so their getters return "" rather than null on a new user.
     */
    private String BWOUserName = "";
    private String BWOUAbout = "";

    /**
     * Selected, following and blocked all start false.
     */
    private boolean mSelected = false;

    private boolean mFollowing = false;

    private boolean mBlocked = false;

    private String BWOUserEmail = "";
    private String BWOUserLocation = "";

    private String BWOUpictures = "";
    /**
     * Bitmaps start null until set. BWOUprofilepictures and BWOUmediastatus also start null,
     * unlike the other strings.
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
     * These fields are already empty from their initializers, so the constructor leaves the state
     * unchanged.
     */
    public BWOUser() {
        BWOUmidbw = "";
        BWOUpicturetags = "";
        BWOUpicturetitles = "";
        BWOUpicturewidths = "";
        BWOUpictureheights = "";
    }

    /**
     * Lists and adapters that show the object directly display the user name. A new user shows an
     * empty string.
     */
    @Override
    public String toString() {
        return BWOUserName;
    }


    public UUID getBWOUID() {
        return BWOUID;
    }
    /**
     * Only the UUID changes here. BWOUStringID keeps its old value.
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
