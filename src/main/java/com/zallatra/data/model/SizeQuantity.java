package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One size of a ColorSizeQuantity with its stock. quantity is a String (callers parse it); it and
 * size_obj are null and selected false until set.
 */
public class SizeQuantity implements Serializable {
    private Size size_obj;
    private String quantity;
    private boolean selected;

    public Size getSize_obj() {
        return size_obj;
    }

    public void setSize_obj(Size size_obj) {
        this.size_obj = size_obj;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
