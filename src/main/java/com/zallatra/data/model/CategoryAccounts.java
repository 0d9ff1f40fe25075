/*
 * Holds one package record as plain mutable fields behind getter and setter pairs. No method
 * validates, converts or links one field to another, so every relation between the fields is left
 * to callers.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A posting package of a category, also used as the price record of Accounts and Balance. Ints
 * start at 0, expired at false and the rest at null until set. remains_days is a String and nothing
 * here derives it from expire_at.
 */
public class CategoryAccounts implements Serializable {
    private int id;
    private String name;
    private String description;
    /**
     * price is kept as text, so any sum or comparison needs the caller to parse it first; a value
     * such as "12.50" stays exactly as it was set.
     */
    private String price;
    private int ads;
    private int days;
    /**
     * product_days is an int while special_product_days is a String; the two are stored separately
     * and neither setter touches the other.
     */
    private int product_days;
    private String special_product_days;
    /**
     * remaining is an independent int: lowering it, even to 0, does not change expired or any
     * other field here.
     */
    private int remaining;
    private String remains_days;
    private String expire_at;
    /**
     * expired changes only through setExpired; nothing here compares expire_at with the current
     * time.
     */
    private boolean expired;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getAds() {
        return ads;
    }

    public void setAds(int ads) {
        this.ads = ads;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getProduct_days() {
        return product_days;
    }

    public void setProduct_days(int product_days) {
        this.product_days = product_days;
    }

    public String getSpecial_product_days() {
        return special_product_days;
    }

    public void setSpecial_product_days(String special_product_days) {
        this.special_product_days = special_product_days;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public String getRemains_days() {
        return remains_days;
    }

    public void setRemains_days(String remains_days) {
        this.remains_days = remains_days;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
