package com.zallatra.data.response;

import com.zallatra.data.model.Color;
import com.zallatra.data.model.Properties;
import com.zallatra.data.model.Size;
import com.zallatra.data.model.Stores;

import java.util.ArrayList;

/**
 * The payload of FilterListResponse: what the product filter offers for the chosen categories.
 * Each list may be null.
 */
public class FilterListResp {
    private ArrayList<Color> colors;
    private ArrayList<Size> sizes;
    private ArrayList<Stores> stores;
    private ArrayList<Properties> properties;

    /**
     * Returns the held list itself, not a copy; it is null until setColors runs.
     */
    public ArrayList<Color> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Color> colors) {
        this.colors = colors;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setSizes runs.
     */
    public ArrayList<Size> getSizes() {
        return sizes;
    }

    public void setSizes(ArrayList<Size> sizes) {
        this.sizes = sizes;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setStores runs.
     */
    public ArrayList<Stores> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Stores> stores) {
        this.stores = stores;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setProperties runs.
     */
    public ArrayList<Properties> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<Properties> properties) {
        this.properties = properties;
    }
}
