package com.zallatra.data.response;

import com.zallatra.data.model.Country;

import java.util.ArrayList;

/**
 * The payload of CountriesResponse: the countries list, null until set.
 */
public class CountriesResp {
    private ArrayList<Country> countries;

    /**
     * Returns the held list itself, not a copy; it is null until setCountries runs.
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }
}
