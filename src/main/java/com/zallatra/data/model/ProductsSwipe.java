package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products extra of ProductViewActivity: the list to swipe through and the position to open
 * at. Nothing checks that position lies inside products or that size equals its length.
 */
public class ProductsSwipe implements Serializable {
    private int id;
    private int position;
    private int size;
    private ArrayList<Ads> products;

    /**
     * Arguments go straight into fields; the list is kept, not copied.
     */
    public ProductsSwipe(int id, int position, int size, ArrayList<Ads> products) {
        this.id = id;
        this.position = position;
        this.size = size;
        this.products = products;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<Ads> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Ads> products) {
        this.products = products;
    }
}
