/*
 * Holds the figures of a checkout summary as plain fields, each with a getter and setter, and has
 * no logic of its own. Nothing is computed, checked or linked between fields, so no total is
 * derived from its parts here. Almost every amount, points count and message is kept as a String,
 * so callers must parse numbers themselves and handle null, which each reference field holds until
 * its setter runs. The two lists of Checkout items are stored and handed back by reference.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Checkout;

import java.util.ArrayList;

/**
 * No setter validates its input: any value, including null or an empty string, is stored unchanged
 * and returned as is.
 */
public class CheckoutResp {

    private String vat_amount;
    private String service_amount;
    private String note;
    private String redeem_value;
    private String coupon_value;
    private String total_points;
    /**
     * This is the only numeric field, and as an int it starts at 0, so a response that never sets
     * it reads the same as one with a zero balance.
     */
    private int balance_points;
    private String reward_points;
    private String redeem_points;
    private String total_delivery;
    private String total_price;
    private String total;
    private String total_fast;
    private String fast_days;
    /**
     * The setter and getter pass this list by reference, so adding to or clearing the list a
     * caller got from getRegions changes what this object holds.
     */
    private ArrayList<Checkout> regions;
    /**
     * Stores are kept by reference in the same way as regions, and nothing keeps the two lists in
     * step with each other.
     */
    private ArrayList<Checkout> stores;
    private String redeem_message;
    private String coupon_message;
    /**
     * This pair is kept apart from redeem_points and redeem_value, each is set on its own, and no
     * code here copies one pair into the other.
     */
    private String redeemed_points;
    private String redeemed_value;

    public String getRedeemed_value() {
        return redeemed_value;
    }

    public void setRedeemed_value(String redeemed_value) {
        this.redeemed_value = redeemed_value;
    }

    public String getRedeemed_points() {
        return redeemed_points;
    }

    public void setRedeemed_points(String redeemed_points) {
        this.redeemed_points = redeemed_points;
    }

    public String getCoupon_message() {
        return coupon_message;
    }

    public void setCoupon_message(String coupon_message) {
        this.coupon_message = coupon_message;
    }

    public String getRedeem_message() {
        return redeem_message;
    }

    public void setRedeem_message(String redeem_message) {
        this.redeem_message = redeem_message;
    }

    public ArrayList<Checkout> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Checkout> stores) {
        this.stores = stores;
    }

    public ArrayList<Checkout> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Checkout> regions) {
        this.regions = regions;
    }

    public String getFast_days() {
        return fast_days;
    }

    public void setFast_days(String fast_days) {
        this.fast_days = fast_days;
    }

    public String getTotal_fast() {
        return total_fast;
    }

    public void setTotal_fast(String total_fast) {
        this.total_fast = total_fast;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getTotal_delivery() {
        return total_delivery;
    }

    public void setTotal_delivery(String total_delivery) {
        this.total_delivery = total_delivery;
    }

    public String getRedeem_points() {
        return redeem_points;
    }

    public void setRedeem_points(String redeem_points) {
        this.redeem_points = redeem_points;
    }

    public String getReward_points() {
        return reward_points;
    }

    public void setReward_points(String reward_points) {
        this.reward_points = reward_points;
    }

    /**
     * Returns the primitive value directly, so unlike the String getters it can never return null.
     */
    public int getBalance_points() {
        return balance_points;
    }

    public void setBalance_points(int balance_points) {
        this.balance_points = balance_points;
    }

    public String getTotal_points() {
        return total_points;
    }

    public void setTotal_points(String total_points) {
        this.total_points = total_points;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRedeem_value() {
        return redeem_value;
    }

    public void setRedeem_value(String redeem_value) {
        this.redeem_value = redeem_value;
    }

    public String getVat_amount() {
        return vat_amount;
    }

    public void setVat_amount(String vat_amount) {
        this.vat_amount = vat_amount;
    }

    public String getService_amount() {
        return service_amount;
    }

    public void setService_amount(String service_amount) {
        this.service_amount = service_amount;
    }
}
