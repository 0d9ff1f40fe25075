package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A size. The server names it under three keys: value (the label shown), size_name and size;
 * they are separate fields and nothing keeps them equal. id is 0 and selected false until set.
 */
public class Size implements Serializable {
    private int id;
    private String value;
    private String size_name;
    private String size;
    private boolean selected;

    public Size() {
    }

    /**
     * Builds an entry with only a label, such as "All"; id stays 0 and the other names null.
     */
    public Size(String value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSize_name() {
        return size_name;
    }

    public void setSize_name(String size_name) {
        this.size_name = size_name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
