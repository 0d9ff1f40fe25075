package com.zallatra.data.response;

import com.zallatra.data.model.Notifications;

import java.util.ArrayList;

/**
 * The payload of NotificationsResponse: one page of notifications, null until set.
 */
public class NotificationsResp {
    private ArrayList<Notifications> data;

    /**
     * Returns the held list itself, not a copy; it is null until setData runs.
     */
    public ArrayList<Notifications> getData() {
        return data;
    }

    public void setData(ArrayList<Notifications> data) {
        this.data = data;
    }
}
