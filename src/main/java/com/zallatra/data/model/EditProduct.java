package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Colour, size and property choices carried between the product add/edit and picker screens. Every
 * list is null until set. colors holds colour ids and sizes holds size labels, both as Strings that
 * may still carry quotes; nothing here strips them.
 */
public class EditProduct implements Serializable {
    private ArrayList<String> colors;
    private ArrayList<String> sizes;
    private ArrayList<ColorSize> colorsSize;
    private ArrayList<Properties> properties;

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<String> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<String> sizes) {
        this.sizes = sizes;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<ColorSize> getColorsSize() {
        return colorsSize;
    }

    public void setColorsSize(ArrayList<ColorSize> colorsSize) {
        this.colorsSize = colorsSize;
    }

    /**
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Properties> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<Properties> properties) {
        this.properties = properties;
    }
}
