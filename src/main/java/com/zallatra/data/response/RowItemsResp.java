/*
 * Wraps a list of RowItems under a lowercase rows field and has no error field of its own.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.RowItems;

import java.util.ArrayList;

public class RowItemsResp {

    private ArrayList<RowItems> rows;

    public ArrayList<RowItems> getRows() {
        return rows;
    }

    public void setRows(ArrayList<RowItems> rows) {
        this.rows = rows;
    }
}
