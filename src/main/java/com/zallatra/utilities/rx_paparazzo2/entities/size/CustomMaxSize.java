package com.zallatra.utilities.rx_paparazzo2.entities.size;

/**
 * The longest side becomes at most the given number of pixels.
 */
public class CustomMaxSize extends Size {

    private final int maxPixels;

    public CustomMaxSize(int maxPixels) {
        this.maxPixels = maxPixels;
    }

    @Override
    public int getMaxPixels() {
        return maxPixels;
    }
}
