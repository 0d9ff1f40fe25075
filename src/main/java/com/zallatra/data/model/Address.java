/*
 * Holds one saved address as a plain Serializable record that Gson fills straight from the API's
 * JSON, matching each key to the field of the same name. There is no logic: every accessor reads
 * or writes its field, and nothing checks that mobile, phone or postal_code are well formed.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A saved address. The id and is_default start at 0, lat and lng at 0.0 and the rest at null until
 * set. is_default is a 0/1 flag, not a boolean. city and region are both City objects, not ids.
 */
public class Address implements Serializable {
    private int id;
    private String name;
    private String mobile;
    private String phone;
    private String address;
    private String street;
    private String building;
    private String floor;
    private String apartment;
    private String landmark;
    private String postal_code;
    /**
     * Java serialization writes city and region along with the Address, so an Address can only be
     * serialized whole if City is Serializable too.
     */
    private City city;
    private City region;
    /**
     * A missing lat or lng key leaves 0.0, which looks the same as a real coordinate of 0.0, so a
     * point at 0,0 cannot be told from an unset one.
     */
    private double lat;
    private double lng;
    private int is_default;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    /**
     * Returns the held City itself, so a change made to it shows in every Address that shares that
     * object.
     */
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

    /**
     * A missing key leaves 0, so an address read without it counts as not the default one.
     */
    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
