package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A reason for deleting an ad. id starts at 0 and name at null until set; selected is screen state
 * only and starts at false.
 */
public class AdsDelete implements Serializable {
    private int id;
    private String name;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
