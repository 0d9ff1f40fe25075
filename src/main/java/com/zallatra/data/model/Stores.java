/*
 * Holds one store as a plain bean. Each private field is reached only through its own getter and
 * setter, which store or return the value with no checks, copies or derived values, so a getter
 * returns exactly what the last setter stored, or the type's default. Nested objects and lists are
 * kept by reference, so changing a returned City, Customer, list or AdsResponse changes this store
 * too. No serialVersionUID is declared, so the default one is computed from the class structure,
 * and adding, removing or retyping a field makes instances serialized before the change fail to
 * read back.
 */
package com.zallatra.data.model;

import com.zallatra.data.response.AdsResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store. Ints and doubles start at 0, booleans at false and the rest at null until set.
 * It carries two coordinate pairs under separate keys, lat/lng and latitude/longitude; nothing
 * here keeps them equal. user_id is a String, unlike the int ids.
 */
public class Stores implements Serializable {
    private int id;
    private String user_id;
    private String name;
    private String desc;
    private String image;
    private String bg;
    private String mobile;
    private String address;
    private String profile;
    /**
     * rate is kept as text, so a caller that needs a number must parse it and handle null or text
     * that does not parse.
     */
    private String rate;
    private String facebook;
    private String twitter;
    private String instagram;
    private String youtube;
    /**
     * Unset coordinates read as 0.0, which is also a valid position, so a zero here cannot by
     * itself tell a missing location from a real one.
     */
    private double lat;
    private double lng;
    private double latitude;
    private double longitude;
    /**
     * Java serialization of a Stores also writes city, region, user, categories and products, so
     * each of those types must be Serializable or writing fails with NotSerializableException;
     * city and region share the City type and nothing here checks how they relate.
     */
    private City city;
    private City region;
    private Customer user;
    private ArrayList<Category> categories;
    /**
     * products keeps a whole AdsResponse, so the store's items come with that page's last_page and
     * total rather than as a bare list.
     */
    private AdsResponse products;
    /**
     * is_verified is an int flag (1 = verified); is_follow is a boolean.
     */
    private int is_verified;
    private boolean is_follow;
    /**
     * The counts are plain ints defaulting to 0, so an unset count and a real zero read the same;
     * nothing ties followers_count to no_follows or the sales counts to each other, so
     * paid_sales_count plus unpaid_sales_count need not equal total_sales_count.
     */
    private int followers_count;
    private int no_adds;
    private int no_follows;
    private int no_views;
    private int sales_count;
    private int best_sales_count;
    private int total_sales_count;
    private int paid_sales_count;
    private int unpaid_sales_count;
    private boolean selected;

    public Stores() {
    }

    /**
     * Builds an entry such as "All" with only an id, a name and the selection; the rest stays
     * unset.
     */
    public Stores(int id, String name, boolean selected) {
        // For example, new Stores(0, "All", true) leaves image, city and categories null and lat,
        // lng and every count at 0, so code that reads such an entry must handle those nulls and
        // zeros.
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setCategories runs.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * A page of the store's products with their total, not a bare list.
     */
    public AdsResponse getProducts() {
        return products;
    }

    public void setProducts(AdsResponse products) {
        this.products = products;
    }

    /**
     * The flag passes through unchanged; nothing here limits it to 0 or 1.
     */
    public int getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(int is_verified) {
        this.is_verified = is_verified;
    }

    /**
     * The getter is named isIs_follow because the field is is_follow and boolean bean getters take
     * the is prefix.
     */
    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getNo_adds() {
        return no_adds;
    }

    public void setNo_adds(int no_adds) {
        this.no_adds = no_adds;
    }

    public int getNo_follows() {
        return no_follows;
    }

    public void setNo_follows(int no_follows) {
        this.no_follows = no_follows;
    }

    public int getNo_views() {
        return no_views;
    }

    public void setNo_views(int no_views) {
        this.no_views = no_views;
    }

    public int getSales_count() {
        return sales_count;
    }

    public void setSales_count(int sales_count) {
        this.sales_count = sales_count;
    }

    public int getBest_sales_count() {
        return best_sales_count;
    }

    public void setBest_sales_count(int best_sales_count) {
        this.best_sales_count = best_sales_count;
    }

    public int getTotal_sales_count() {
        return total_sales_count;
    }

    public void setTotal_sales_count(int total_sales_count) {
        this.total_sales_count = total_sales_count;
    }

    public int getPaid_sales_count() {
        return paid_sales_count;
    }

    public void setPaid_sales_count(int paid_sales_count) {
        this.paid_sales_count = paid_sales_count;
    }

    public int getUnpaid_sales_count() {
        return unpaid_sales_count;
    }

    public void setUnpaid_sales_count(int unpaid_sales_count) {
        this.unpaid_sales_count = unpaid_sales_count;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * When this object sits in a list shared by several holders, setting selected changes it for
     * every holder of that reference.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
