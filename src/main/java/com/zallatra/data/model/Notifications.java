/*
 * Holds one notification as mutable fields with plain getters and setters; nothing here validates
 * values, resolves object_id into object or parses sender_id.
 */
package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A notification. Ints start at 0 and the rest at null until set. sender_id is a String while
 * object_id and notification_id are ints; is_open is a 0/1 int. object and other_data are separate
 * objects that nothing here keeps in step.
 */
public class Notifications implements Serializable {
    private int notification_id;
    private String title;
    private String action;
    private String object_type;
    /**
     * object_id is held apart from object; setting one does not fill or check the other, so
     * object_id can be non-zero while object is null.
     */
    private int object_id;
    private NotificationsObject object;
    private NotificationsObject other_data;
    /**
     * sender_id is text while sender is a Customer whose id is an int, so comparing them needs a
     * conversion, e.g. Integer.parseInt("42") == sender.getId(); nothing here does it.
     */
    private String sender_id;
    private Customer sender;
    /**
     * is_open accepts any int; a test is_open == 1 and a test is_open != 0 disagree for a value
     * such as 2.
     */
    private int is_open;
    /**
     * created_at is kept as the raw string; no parsing or time zone handling happens here.
     */
    private String created_at;

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public NotificationsObject getObject() {
        return object;
    }

    public void setObject(NotificationsObject object) {
        this.object = object;
    }

    public NotificationsObject getOther_data() {
        return other_data;
    }

    public void setOther_data(NotificationsObject other_data) {
        this.other_data = other_data;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public Customer getSender() {
        return sender;
    }

    public void setSender(Customer sender) {
        this.sender = sender;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
