package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ad or offer promotion package from PackageResponse. views is 0, is_special is 0 (not special)
 * and the rest are null until set.
 */
public class Package implements Serializable {
    private String name;
    private String balance;
    private int views;
    /**
     * is_special is an int flag (1 = special), not a boolean.
     */
    private int is_special;
    private ArrayList<PackageType> types;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getIs_special() {
        return is_special;
    }

    public void setIs_special(int is_special) {
        this.is_special = is_special;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setTypes runs.
     */
    public ArrayList<PackageType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<PackageType> types) {
        this.types = types;
    }
}
