package com.zallatra.data.response;

import com.zallatra.data.model.Locations;

import java.util.ArrayList;

/**
 * The payload of DriverLocationsResponse: one page of driver locations with last_page, to and
 * total. The ints start at 0 and data at null until set.
 */
public class DriverLocationsResp {
    private ArrayList<Locations> data;
    private int last_page;
    private int to;
    private int total;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Locations> getData() {
        return data;
    }

    public void setData(ArrayList<Locations> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
