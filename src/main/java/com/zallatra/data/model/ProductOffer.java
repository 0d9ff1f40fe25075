package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A price offer on a product, or a reply to one. id is 0 and the rest are null until set.
 * replies and replys are two separate lists under two JSON keys: the replies endpoint fills
 * replies, the offers list fills replys. Nothing here copies one into the other.
 */
public class ProductOffer implements Serializable {
    private int id;
    private String price;
    private String reply;
    private String created_at;
    private Ads product;
    private Customer user;
    private ArrayList<ProductOffer> replies;
    private ArrayList<ProductOffer> replys;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Ads getProduct() {
        return product;
    }

    public void setProduct(Ads product) {
        this.product = product;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setReplies runs.
     */
    public ArrayList<ProductOffer> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<ProductOffer> replies) {
        this.replies = replies;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setReplys runs.
     */
    public ArrayList<ProductOffer> getReplys() {
        return replys;
    }

    public void setReplys(ArrayList<ProductOffer> replys) {
        this.replys = replys;
    }
}
