package com.zallatra.data.model;

import java.io.Serializable;

/**
 * A colour. color is the code as the server sends it, color_name and name are separate labels;
 * nothing here converts or falls back between them. id starts at 0.
 */
public class Color implements Serializable {
    private int id;
    private String name;
    private String color;
    private String color_name;
    private boolean selected;

    /**
     * Sets only name and selected, as used for an "All" entry; id stays 0 and the rest null.
     */
    public Color(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
