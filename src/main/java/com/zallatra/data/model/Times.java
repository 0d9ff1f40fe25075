package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A delivery time slot of the cart. from_time and to_time are strings sent back as they are at
 * checkout; selected is screen state, false until set.
 */
public class Times implements Serializable {
    private String from_time;
    private String to_time;
    private boolean selected;

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
