/*
 * Holds one line of the user's cart as a Serializable record that Gson fills from keys named like
 * its fields. product_id and the nested product are read separately, so product_id need not match
 * getProduct().getId(), and product is null when its key is absent.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One cart line. Ints start at 0 and the rest at null until set. Nothing here keeps quantity and
 * total_price in step: total_price is whatever the server sent.
 */
public class Cart implements Serializable {
    private int id;
    private int product_id;
    private Ads product;
    private int quantity;
    private String total_price;
    private String note;
    /**
     * color_obj and size_obj belong to this line and are kept apart from the color_obj and
     * size_obj of the nested product.
     */
    private Color color_obj;
    private Size size_obj;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public Ads getProduct() {
        return product;
    }

    /**
     * Stores the given Ads itself, so changes made to that object later show through this line.
     */
    public void setProduct(Ads product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Color getColor_obj() {
        return color_obj;
    }

    public void setColor_obj(Color color_obj) {
        this.color_obj = color_obj;
    }

    public Size getSize_obj() {
        return size_obj;
    }

    public void setSize_obj(Size size_obj) {
        this.size_obj = size_obj;
    }
}
