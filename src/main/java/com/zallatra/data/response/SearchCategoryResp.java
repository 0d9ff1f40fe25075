package com.zallatra.data.response;

import com.zallatra.data.model.Category;

import java.util.ArrayList;

/**
 * The categories of SearchResp: one page with last_page (0 until set).
 */
public class SearchCategoryResp {
    private ArrayList<Category> data;
    private int last_page;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Category> getData() {
        return data;
    }

    public void setData(ArrayList<Category> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }
}
