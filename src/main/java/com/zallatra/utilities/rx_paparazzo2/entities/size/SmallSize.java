package com.zallatra.utilities.rx_paparazzo2.entities.size;

/**
 * Thumbnail size: the longest side becomes at most 480 pixels.
 */
public class SmallSize extends Size {

    @Override
    public int getMaxPixels() {
        return 480;
    }
}
