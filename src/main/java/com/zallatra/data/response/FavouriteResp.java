package com.zallatra.data.response;

import com.zallatra.data.model.Ads;

import java.util.ArrayList;

/**
 * The payload of FavouriteResponse: one page of products with last_page (0 until set).
 */
public class FavouriteResp {
    private ArrayList<Ads> data;
    private int last_page;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Ads> getData() {
        return data;
    }

    public void setData(ArrayList<Ads> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
