package com.zallatra.data.response;

import com.zallatra.data.model.Ads;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products of ProductsFilterResp: one page of products with to and total (0 until set).
 */
public class ProductDataResp implements Serializable {
    private ArrayList<Ads> data;
    private int to;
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
