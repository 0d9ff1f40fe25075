package com.zallatra.data.response;

import java.io.Serializable;

/**
 * The payload of StoreBestSellerResponse: the store's best-selling products as a page, null
 * until set.
 */
public class BestSalesResp implements Serializable {
    private AdsResponse products;

    public AdsResponse getProducts() {
        return products;
    }

    public void setProducts(AdsResponse products) {
        this.products = products;
    }
}
