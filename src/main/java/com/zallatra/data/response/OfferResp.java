package com.zallatra.data.response;

import com.zallatra.data.model.Offers;

import java.util.ArrayList;

/**
 * The payload of OfferResponse: one page of offers, null until set.
 */
public class OfferResp {
    private ArrayList<Offers> data;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Offers> getData() {
        return data;
    }

    public void setData(ArrayList<Offers> data) {
        this.data = data;
    }
}
