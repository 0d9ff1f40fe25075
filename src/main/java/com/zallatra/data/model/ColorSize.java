package com.zallatra.data.model;

import java.io.Serializable;

/**
 * One colour/size/quantity row of a product; a list of these is sent as JSON, so the field names
 * are the keys. The flat color_id/color_name and size_id/size_name are kept apart from color_obj
 * and size_obj. quantity is a String and is not checked to be a number.
 */
public class ColorSize implements Serializable {
    private int color_id;
    private String color_name;
    private int size_id;
    private String size_name;
    private String quantity;
    private Color color_obj;
    private Size size_obj;

    /**
     * Arguments go straight into the flat fields with no check; color_obj and size_obj stay null.
     */
    public ColorSize(String color_name, int color_id, String size_name, int size_id, String quantity) {
        this.color_name = color_name;
        this.color_id = color_id;
        this.size_name = size_name;
        this.size_id = size_id;
        this.quantity = quantity;
    }

    public int getColor_id() {
        return color_id;
    }

    public void setColor_id(int color_id) {
        this.color_id = color_id;
    }

    public String getColor_name() {
        return color_name;
    }

    public void setColor_name(String color_name) {
        this.color_name = color_name;
    }

    public int getSize_id() {
        return size_id;
    }

    public void setSize_id(int size_id) {
        this.size_id = size_id;
    }

    public String getSize_name() {
        return size_name;
    }

    public void setSize_name(String size_name) {
        this.size_name = size_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Color getColor_obj() {
        return color_obj;
    }

    public void setColor_obj(Color color_obj) {
        this.color_obj = color_obj;
    }

    public Size getSize_obj() {
        return size_obj;
    }

    public void setSize_obj(Size size_obj) {
        this.size_obj = size_obj;
    }
}
