/*
 * Holds the data for a home screen: banner and type ids, a video value, four background values, an
 * about text, lists of Tutorial and Slider entries, and app-version fields. It only stores and
 * returns these values; no method checks or combines them.
 */
package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Home implements Serializable {
    /**
     * Primitive int ids default to 0 when never set, so 0 cannot be told apart from an absent
     * value.
     */
    private int banner_id;
    private int type_id;
    /**
     * The video and background fields are plain Strings with no format check.
     */
    private String video;
    private String categories_background;
    private String buyonline_background;
    private String stores_background;
    private String about_background;
    private String about;
    /**
     * Both lists are stored by reference and stay null until their setters run, so code looping
     * over them must guard against null.
     */
    private ArrayList<Tutorial> tutorial;
    private ArrayList<Slider> slider;
    /**
     * android_version and force_android_version are plain ints; the class never compares them with
     * each other or with force_update, so any update decision is made by whoever reads them.
     */
    private int android_version;
    private String android_desc;
    /**
     * Defaults to false, so an instance where this was never set reads as no forced update.
     */
    private boolean force_update;
    private int force_android_version;

    public int getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(int banner_id) {
        this.banner_id = banner_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCategories_background() {
        return categories_background;
    }

    public void setCategories_background(String categories_background) {
        this.categories_background = categories_background;
    }

    public String getBuyonline_background() {
        return buyonline_background;
    }

    public void setBuyonline_background(String buyonline_background) {
        this.buyonline_background = buyonline_background;
    }

    public String getStores_background() {
        return stores_background;
    }

    public void setStores_background(String stores_background) {
        this.stores_background = stores_background;
    }

    public String getAbout_background() {
        return about_background;
    }

    public void setAbout_background(String about_background) {
        this.about_background = about_background;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public ArrayList<Tutorial> getTutorial() {
        return tutorial;
    }

    public void setTutorial(ArrayList<Tutorial> tutorial) {
        this.tutorial = tutorial;
    }

    public ArrayList<Slider> getSlider() {
        return slider;
    }

    public void setSlider(ArrayList<Slider> slider) {
        this.slider = slider;
    }

    public int getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(int android_version) {
        this.android_version = android_version;
    }

    public String getAndroid_desc() {
        return android_desc;
    }

    public void setAndroid_desc(String android_desc) {
        this.android_desc = android_desc;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public int getForce_android_version() {
        return force_android_version;
    }

    public void setForce_android_version(int force_android_version) {
        this.force_android_version = force_android_version;
    }
}
