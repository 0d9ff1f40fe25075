/*
 * Bundles a list of Account entries, two int counters named all and remains, and a list of
 * Category packages.
 */
package com.zallatra.data.response;

import com.zallatra.data.model.Account;
import com.zallatra.data.model.Category;

import java.util.ArrayList;

public class AccountDetailsResp {
    private ArrayList<Account> accounts;
    /**
     * These counters default to 0, so an unset value reads as zero; nothing here keeps remains
     * within all.
     */
    private int all;
    private int remains;
    /**
     * Stored by reference like accounts and null until set.
     */
    private ArrayList<Category> categories_packages;

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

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

    public ArrayList<Category> getCategories_packages() {
        return categories_packages;
    }

    public void setCategories_packages(ArrayList<Category> categories_packages) {
        this.categories_packages = categories_packages;
    }
}
