/*
 * Holds a single position record as four independent mutable fields with plain getters and setters
 * and no checks.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A driver location. latitude and longitude start at 0.0 and the rest at null until set.
 */
public class Locations implements Serializable {
    /**
     * latitude and longitude are not range-checked, so 0.0 can be either an unset field or a real
     * coordinate on the equator or prime meridian.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String created_at;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
