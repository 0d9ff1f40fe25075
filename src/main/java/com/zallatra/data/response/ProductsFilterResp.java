/*
 * Holds a ProductDataResp and an int online value in a Serializable object.
 */
package com.zallatra.data.response;

import java.io.Serializable;

public class ProductsFilterResp implements Serializable {

    private ProductDataResp products;
    /**
     * As an int it reads 0 when never set.
     */
    private int online;

    /**
     * getProducts_data and getProducts read the same products field and both setters write it, so
     * whichever setter runs last decides what both getters return.
     */
    public ProductDataResp getProducts_data() {
        return products;
    }

    public void setProducts_data(ProductDataResp products_data) {
        this.products = products_data;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public ProductDataResp getProducts() {
        return products;
    }

    public void setProducts(ProductDataResp products) {
        this.products = products;
    }

}
