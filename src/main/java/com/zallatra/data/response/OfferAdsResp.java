/*
 * Holds two free-offer fields, a boolean flag and an int count, which nothing here keeps
 * consistent with each other; they default to false and 0 when unset.
 */
package com.zallatra.data.response;

public class OfferAdsResp {

    private boolean has_free_offers;
    private int free_offers_count;

    public boolean isHas_free_offers() {
        return has_free_offers;
    }

    public void setHas_free_offers(boolean has_free_offers) {
        this.has_free_offers = has_free_offers;
    }

    public int getFree_offers_count() {
        return free_offers_count;
    }

    public void setFree_offers_count(int free_offers_count) {
        this.free_offers_count = free_offers_count;
    }
}
