package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One subscribed account of the user. Ints start at 0, flags at false and the rest at null until
 * set. Nothing here computes the active count: callers show all minus remains. selected is screen
 * state only.
 */
public class Account implements Serializable {
    private int all;
    private int remains;
    private String price;
    private String expire_at;
    private boolean expired;
    private Accounts obj;
    private ArrayList<Category> cats;
    private boolean selected;

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getRemains() {
        return remains;
    }

    public void setRemains(int remains) {
        this.remains = remains;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    /**
     * The account plan this subscription belongs to; only its name is read. Null when the payload
     * has none.
     */
    public Accounts getObj() {
        return obj;
    }

    public void setObj(Accounts obj) {
        this.obj = obj;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Category> getCats() {
        return cats;
    }

    public void setCats(ArrayList<Category> cats) {
        this.cats = cats;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
