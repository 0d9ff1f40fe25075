package com.zallatra.data.response;

import com.zallatra.data.model.Color;
import com.zallatra.data.model.Size;

import java.util.ArrayList;

/**
 * The payload of ColorsSizesResp: the colors and sizes of a category. Either may be null.
 */
public class ColorsSizesResponse {
    private ArrayList<Color> colors;
    private ArrayList<Size> sizes;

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
}
