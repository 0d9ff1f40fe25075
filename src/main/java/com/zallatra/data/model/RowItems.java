package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home-screen row. type_id says what its items are (1 category, 2 product, 3 offer, 4 store);
 * it is 0 and the rest null until set.
 */
public class RowItems implements Serializable {
    private String name;
    private int type_id;
    private ArrayList<RowItemsData> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<RowItemsData> getData() {
        return data;
    }

    public void setData(ArrayList<RowItemsData> data) {
        this.data = data;
    }
}
