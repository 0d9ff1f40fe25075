package com.zallatra.data.response;

import com.zallatra.data.model.Ads;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of products: data with last_page and total. Serializable because Stores holds one.
 * The ints start at 0 and data at null until set.
 */
public class AdsResponse implements Serializable {
    private ArrayList<Ads> data;
    private int last_page;
    private int total;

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
