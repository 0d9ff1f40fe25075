package com.zallatra.data.response;

import com.zallatra.data.model.Chat;

import java.util.ArrayList;

/**
 * The payload of ReportProductResponse: the messages of a product report, null until set.
 */
public class ReportProductResp {
    private ArrayList<Chat> data;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Chat> getData() {
        return data;
    }

    public void setData(ArrayList<Chat> data) {
        this.data = data;
    }
}
