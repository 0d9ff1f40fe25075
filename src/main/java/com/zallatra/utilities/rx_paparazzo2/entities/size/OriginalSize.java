package com.zallatra.utilities.rx_paparazzo2.entities.size;

/**
 * Keeps the picked image at its own size.
 */
public class OriginalSize extends Size {

    @Override
    public int getMaxPixels() {
        return 0;
    }
}
