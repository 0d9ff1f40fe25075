package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A recent search keyword; null until set.
 */
public class Keyword implements Serializable {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
