package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A banner image with the link opened on tap. Both are null until set.
 */
public class Images implements Serializable {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
