package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country. id starts at 0 and the rest at null until set. currency_name is filled only where a
 * payload sends it, such as the currency of an order.
 */
public class Country implements Serializable {
    private int id;
    private String name;
    private String image;
    private String iso3;
    private String phone_code;
    private String currency_code;
    private String currency_name;
    private ArrayList<City> cities;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIso3() {
        return iso3;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
