package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One section of the terms page: a title and its text, both null until set.
 */
public class Terms implements Serializable {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
