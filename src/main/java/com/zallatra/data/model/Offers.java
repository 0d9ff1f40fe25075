/*
 * Holds one offer as private fields with plain getters and setters and no logic, nesting its
 * Country, City, region and Stores records so that an Offers object carries its store and place
 * with it. No setter updates another field, and calls may come in any order.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * An offer. Ints start at 0, lat and lng at 0.0, is_like at false and the rest at null until set.
 * is_active is a 0/1 int and comments is a count, not a list. Nothing here changes likes with
 * is_like: callers set both.
 */
public class Offers implements Serializable {
    private int id;
    private String name;
    private String desc;
    private String image;
    private String link;
    private String mobile;
    private String created_at;
    /**
     * created_at and expire_date are raw strings; nothing here parses them or checks whether an
     * offer has expired.
     */
    private String expire_date;
    private int is_active;
    /**
     * is_like is the only boolean field, so its getter is named isIs_like. is_active, by contrast,
     * stays an int, so code must compare it with 1 or 0 rather than true or false.
     */
    private boolean is_like;
    /**
     * To toggle a like, a caller sets both fields, for example is_like from false to true and
     * likes from 12 to 13; calling only setIs_like leaves the count at 12.
     */
    private int likes;
    private int comments;
    private int viewers;
    /**
     * lat and lng start at 0.0, which is also a real coordinate, so an unset position cannot be
     * told from one at 0.0, 0.0.
     */
    private double lat;
    private double lng;
    private Country country;
    private City city;
    /**
     * region has the same City type as city, so both hold the same kind of record under different
     * keys.
     */
    private City region;
    private Stores store;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getViewers() {
        return viewers;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public City getRegion() {
        return region;
    }

    public void setRegion(City region) {
        this.region = region;
    }

    public Stores getStore() {
        return store;
    }

    public void setStore(Stores store) {
        this.store = store;
    }
}
