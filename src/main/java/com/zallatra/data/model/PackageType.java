package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One duration and price option of a Package. id is 0, selected false and the rest null until
 * set. days is a String as sent.
 */
public class PackageType implements Serializable {
    private int id;
    private String days;
    private CategoryAccounts price;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * The price record of the option, not a String: callers read its getPrice(), and its getId()
     * is the id sent when the package is bought. It has the same id and price keys as a category
     * package, so that class holds it. Null when the payload has none.
     */
    public CategoryAccounts getPrice() {
        return price;
    }

    public void setPrice(CategoryAccounts price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
