package com.zallatra.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The offers to page through, with the one to show first. Values are stored as given, with no check
 * that position is inside the list or that size matches it.
 */
public class OffersSwipe implements Serializable {
    private int id;
    private int position;
    private int size;
    private ArrayList<Offers> offers;

    /**
     * Keeps the given list itself, not a copy.
     */
    public OffersSwipe(int id, int position, int size, ArrayList<Offers> offers) {
        this.id = id;
        this.position = position;
        this.size = size;
        this.offers = offers;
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
     * Returns the held list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<Offers> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<Offers> offers) {
        this.offers = offers;
    }
}
