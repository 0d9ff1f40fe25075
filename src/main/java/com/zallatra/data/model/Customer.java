/*
 * Holds one user's profile, contact, location, social-account, login and counter data as mutable
 * fields, each with one getter and setter pair. No method derives, validates or links values.
 * Embedded Country and Address objects are stored and returned by reference, so edits made through
 * a getter change this Customer as well. No serialVersionUID is declared, so the runtime computes
 * one from the class shape, and changing fields or methods makes earlier Java-serialized copies
 * unreadable.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * The user model. Ints start at 0, lat and lng at 0.0, booleans at false and the rest at null until
 * set. is_confirm, is_driver and is_public are 0/1 ints, while is_follow is a boolean. city_id is a
 * String but country_id an int. follwers_count and follwing_count are spelt as the server's keys.
 * password_app is set locally and Gson stores it with the rest of the object.
 */
public class Customer implements Serializable {
    /**
     * id is independent of country_id and of the ids inside country, address_obj and
     * seller_address; setting one never updates another.
     */
    private int id;
    private String name;
    /**
     * name and s_name are separate strings; neither getter falls back to the other when null.
     */
    private String s_name;
    private String email;
    private String mobile;
    /**
     * country_code is text kept apart from country_id and the Country object, so the three can
     * disagree, e.g. country_id 5 with a country whose getId() is 7.
     */
    private String country_code;
    private String image;
    private String url;
    /**
     * gender is a plain int with no range check, and no mapping of its numbers to labels is done
     * here.
     */
    private int gender;
    /**
     * birth_date is kept as the raw string with no parsing or format check.
     */
    private String birth_date;
    private int country_id;
    /**
     * city_id must be parsed before it is compared with a numeric City id, e.g.
     * Integer.parseInt("12") == city.getId(); a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    private String city_id;
    private Country country;
    /**
     * lat and lng are not range-checked, so 0.0 cannot tell an unset coordinate from a real one on
     * the equator or prime meridian.
     */
    private double lat;
    private double lng;
    /**
     * address_obj and seller_address are two distinct Address references; setting one never copies
     * into the other, and both may be null.
     */
    private Address address_obj;
    private Address seller_address;
    /**
     * These int flags accept any value, so is_driver == 1 and is_driver != 0 disagree for 2; pick
     * one test and use it everywhere.
     */
    private int is_confirm;
    private int is_driver;
    private int is_public;
    private boolean is_follow;
    /**
     * token is kept as given; nothing here checks its format or expiry.
     */
    private String token;
    /**
     * password_app is not transient, so Java serialization of a Customer includes it along with
     * every other field.
     */
    private String password_app;
    /**
     * random_activation and verification_code are two separate strings; neither setter compares or
     * clears the other.
     */
    private String random_activation;
    private String verification_code;
    /**
     * provider and provider_id are stored apart from facebook_id and google_id; nothing keeps a
     * provider's id in step with its dedicated field.
     */
    private String provider;
    private String provider_id;
    private String facebook_id;
    private String google_id;
    /**
     * twitter_token and twitter_secret are set by separate calls, so one can be present while the
     * other is null.
     */
    private String twitter_token;
    private String twitter_secret;
    /**
     * facebook, google, twitter, instagram and youtube hold profile strings as given, with no URL
     * or handle check.
     */
    private String facebook;
    private String google;
    private String twitter;
    private String instagram;
    private String youtube;
    /**
     * wallet is text, so a balance must be parsed before any arithmetic; a value such as "10.5"
     * stays exactly as set.
     */
    private String wallet;
    /**
     * no_adds is a plain int with no link to any list of ads here.
     */
    private int no_adds;
    /**
     * The counters below are independent ints; none is recomputed from a list, and a setter can
     * store a negative value.
     */
    private int follwers_count;
    private int follwing_count;
    private int favorite_count;
    private int addresses_count;
    private int accounts_count;
    private int stores_count;
    private int offers_count;
    private int orders_count;
    /**
     * sales_count is not checked against paid_sales_count plus unpaid_sales_count, e.g. 5 sales
     * with 2 paid and 2 unpaid is accepted as set.
     */
    private int sales_count;
    private int paid_sales_count;
    private int unpaid_sales_count;
    private int recently_view_count;
    /**
     * selected starts at false and changes only through setSelected; no other setter resets it.
     */
    private boolean selected;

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

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    /**
     * Returns the held Country, not a copy, so changes made to it show in this Customer.
     */
    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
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

    public Address getAddress_obj() {
        return address_obj;
    }

    public void setAddress_obj(Address address_obj) {
        this.address_obj = address_obj;
    }

    public Address getSeller_address() {
        return seller_address;
    }

    public void setSeller_address(Address seller_address) {
        this.seller_address = seller_address;
    }

    public int getIs_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(int is_confirm) {
        this.is_confirm = is_confirm;
    }

    public int getIs_driver() {
        return is_driver;
    }

    public void setIs_driver(int is_driver) {
        this.is_driver = is_driver;
    }

    public int getIs_public() {
        return is_public;
    }

    public void setIs_public(int is_public) {
        this.is_public = is_public;
    }

    /**
     * Unlike the int flags, this returns a boolean, so callers test it directly rather than
     * comparing with 1.
     */
    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword_app() {
        return password_app;
    }

    public void setPassword_app(String password_app) {
        this.password_app = password_app;
    }

    public String getRandom_activation() {
        return random_activation;
    }

    public void setRandom_activation(String random_activation) {
        this.random_activation = random_activation;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public String getTwitter_token() {
        return twitter_token;
    }

    public void setTwitter_token(String twitter_token) {
        this.twitter_token = twitter_token;
    }

    public String getTwitter_secret() {
        return twitter_secret;
    }

    public void setTwitter_secret(String twitter_secret) {
        this.twitter_secret = twitter_secret;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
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

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public int getNo_adds() {
        return no_adds;
    }

    public void setNo_adds(int no_adds) {
        this.no_adds = no_adds;
    }

    public int getFollwers_count() {
        return follwers_count;
    }

    public void setFollwers_count(int follwers_count) {
        this.follwers_count = follwers_count;
    }

    public int getFollwing_count() {
        return follwing_count;
    }

    public void setFollwing_count(int follwing_count) {
        this.follwing_count = follwing_count;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getAddresses_count() {
        return addresses_count;
    }

    public void setAddresses_count(int addresses_count) {
        this.addresses_count = addresses_count;
    }

    public int getAccounts_count() {
        return accounts_count;
    }

    public void setAccounts_count(int accounts_count) {
        this.accounts_count = accounts_count;
    }

    public int getStores_count() {
        return stores_count;
    }

    public void setStores_count(int stores_count) {
        this.stores_count = stores_count;
    }

    public int getOffers_count() {
        return offers_count;
    }

    public void setOffers_count(int offers_count) {
        this.offers_count = offers_count;
    }

    public int getOrders_count() {
        return orders_count;
    }

    public void setOrders_count(int orders_count) {
        this.orders_count = orders_count;
    }

    public int getSales_count() {
        return sales_count;
    }

    public void setSales_count(int sales_count) {
        this.sales_count = sales_count;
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

    public int getRecently_view_count() {
        return recently_view_count;
    }

    public void setRecently_view_count(int recently_view_count) {
        this.recently_view_count = recently_view_count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
