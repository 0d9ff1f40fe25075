package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An account plan that can be subscribed to. Ints start at 0 and the rest at null until set.
 */
public class Accounts implements Serializable {
    private int id;
    private String name;
    private int adds;
    private int days;
    private String balance;
    private CategoryAccounts price;
    private ArrayList<Category> categories;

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

    public int getAdds() {
        return adds;
    }

    public void setAdds(int adds) {
        this.adds = adds;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * The price record of the plan, not a String: callers read its getPrice(). The record has the
     * same id and price keys as a category package, so that class holds it. Null when the payload
     * has none.
     */
    public CategoryAccounts getPrice() {
        return price;
    }

    public void setPrice(CategoryAccounts price) {
        this.price = price;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
