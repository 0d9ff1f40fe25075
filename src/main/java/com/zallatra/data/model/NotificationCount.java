/*
 * Holds one notification count, fixed at construction and never changed.
 */
package com.zallatra.data.model;

public class NotificationCount {
    private final int count;

    public NotificationCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
