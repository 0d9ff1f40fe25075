package com.zallatra.data.response;

import com.zallatra.data.model.Chat;

import java.util.ArrayList;

/**
 * The reports of ReportProductOrderResp: one page of messages with last_page (0 until set).
 */
public class ReportProductOrderResp2 {
    private ArrayList<Chat> data;
    private int last_page;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Chat> getData() {
        return data;
    }

    public void setData(ArrayList<Chat> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
