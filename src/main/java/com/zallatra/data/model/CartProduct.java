/*
 * Builds an Ads entry holding only an id and a quantity.
 */
package com.zallatra.data.model;

public class CartProduct extends Ads {
    public CartProduct(int id, int quantity) {
        setId(id);
        setQuantity(quantity);
    }
}
