package com.zallatra.data.model;

import java.io.Serializable;

/**
 * An offer category whose notifications can be switched on. id and is_notify start at 0 and the
 * rest at null until set; is_notify is a 0/1 int.
 */
public class OfferNotification implements Serializable {
    private int id;
    private String name;
    private String image;
    private int is_notify;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIs_notify() {
        return is_notify;
    }

    public void setIs_notify(int is_notify) {
        this.is_notify = is_notify;
    }
}
