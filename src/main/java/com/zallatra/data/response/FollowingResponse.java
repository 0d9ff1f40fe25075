package com.zallatra.data.response;

import com.zallatra.data.model.Customer;

import java.util.ArrayList;

/**
 * The payload of FollowingResp. Both lists hold Customer objects; in stores the id is the store's.
 * Either may be null.
 */
public class FollowingResponse {
    private ArrayList<Customer> users;
    private ArrayList<Customer> stores;

    /**
     * Returns the held list itself, not a copy; it is null until setUsers runs.
     */
    public ArrayList<Customer> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<Customer> users) {
        this.users = users;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setStores runs.
     */
    public ArrayList<Customer> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Customer> stores) {
        this.stores = stores;
    }
}
