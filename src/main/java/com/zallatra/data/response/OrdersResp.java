package com.zallatra.data.response;

import com.zallatra.data.model.Order;

import java.util.ArrayList;

/**
 * One page of orders: the payload of DriverOrdersResponse and OrdersResponse2, and the orders of
 * OrdersResp2. data is null until set.
 */
public class OrdersResp {
    private ArrayList<Order> data;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Order> getData() {
        return data;
    }

    public void setData(ArrayList<Order> data) {
        this.data = data;
    }
}
