/*
 * Groups a checkout entry's id and name with its delivery price, delivery error and fast-delivery
 * values, all strings, and the list of Ads products it covers.
 */
package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Checkout implements Serializable {
    private int id;
    private String name;
    /**
     * Kept as text, so any amount must be parsed before use.
     */
    private String delivery_price;
    private String delivery_error;
    private String fast_delivery;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getProducts; it is null until set.
     */
    private ArrayList<Ads> products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDelivery_price() {
        return delivery_price;
    }

    public void setDelivery_price(String delivery_price) {
        this.delivery_price = delivery_price;
    }

    public String getDelivery_error() {
        return delivery_error;
    }

    public void setDelivery_error(String delivery_error) {
        this.delivery_error = delivery_error;
    }

    public ArrayList<Ads> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Ads> products) {
        this.products = products;
    }

    public String getFast_delivery() {
        return fast_delivery;
    }

    public void setFast_delivery(String fast_delivery) {
        this.fast_delivery = fast_delivery;
    }
}
