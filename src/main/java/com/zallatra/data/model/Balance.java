package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A balance package. id starts at 0 and the rest at null until set. points is a String.
 */
public class Balance implements Serializable {
    private int id;
    private String name;
    private String points;
    private CategoryAccounts price;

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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * The price record of the package, not a String: callers read its getPrice(). It has the same
     * id and price keys as a category package, so that class holds it. Null when the payload has
     * none.
     */
    public CategoryAccounts getPrice() {
        return price;
    }

    public void setPrice(CategoryAccounts price) {
        this.price = price;
    }
}
