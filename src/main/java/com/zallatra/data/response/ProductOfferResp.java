/*
 * Groups an Ads product with a list of ProductOffer entries and one separate ProductOffer. The
 * single offer is not taken from the list, and nothing here links the three fields; the list is
 * stored and returned by reference.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Ads;
import com.zallatra.data.model.ProductOffer;

import java.util.ArrayList;

public class ProductOfferResp {

    private Ads product;
    private ArrayList<ProductOffer> offers;
    private ProductOffer offer;

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public ArrayList<ProductOffer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<ProductOffer> offers) {
        this.offers = offers;
    }

    public ProductOffer getOffer() {
        return offer;
    }

    public void setOffer(ProductOffer offer) {
        this.offer = offer;
    }
}
