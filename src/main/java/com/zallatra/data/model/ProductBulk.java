package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One cart line sent in the products JSON of cart/add-bulk and cart/offline, so the field names
 * are wire keys; they are those of the single-line cart/add form. Gson leaves a null field out,
 * so a null size_id is not sent at all.
 */
public class ProductBulk implements Serializable {
    private int product_id;
    private int quantity;
    private String color_id;
    private String size_id;
    private String note;

    public ProductBulk(int product_id, int quantity, String color_id, String size_id, String note) {
        this.product_id = product_id;
        this.quantity = quantity;
        this.color_id = color_id;
        this.size_id = size_id;
        this.note = note;
    }
}
