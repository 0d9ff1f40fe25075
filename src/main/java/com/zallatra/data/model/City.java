package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A city or a region: regions of a city are City objects too. id starts at 0, selected at false and
 * the rest at null until set.
 */
public class City implements Serializable {
    private int id;
    private String name;
    private Country country;
    private ArrayList<City> regions;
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

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<City> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<City> regions) {
        this.regions = regions;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
