package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment on an offer, product or store, with its replies. id starts at 0, rate at 0.0 and the
 * rest at null until set. The replies key is spelt replys.
 */
public class OffersComment implements Serializable {
    private int id;
    private String comment;
    private String image;
    private float rate;
    private String created_at;
    private Customer user;
    private ArrayList<OffersComment> replys;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Customer getUser() {
        return user;
    }

    public void setUser(Customer user) {
        this.user = user;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<OffersComment> getReplys() {
        return replys;
    }

    public void setReplys(ArrayList<OffersComment> replys) {
        this.replys = replys;
    }
}
