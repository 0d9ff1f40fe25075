/*
 * Describes one color option: its quantity, a Color object, a display name, a selected flag and a
 * nested list of SizeQuantity entries.
 */
package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ColorSizeQuantity implements Serializable {
    private int quantity;
    private Color color_obj;
    /**
     * Changed only through setSelected and false by default, so a new instance starts unselected.
     */
    private boolean selected;
    private String name;
    /**
     * Stored by reference and null until setSizes is called, so readers should check for null
     * before iterating.
     */
    private ArrayList<SizeQuantity> sizes;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Color getColor_obj() {
        return color_obj;
    }

    public void setColor_obj(Color color_obj) {
        this.color_obj = color_obj;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SizeQuantity> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<SizeQuantity> sizes) {
        this.sizes = sizes;
    }
}
