package com.zallatra.utilities.rx_paparazzo2.entities.size;

/**
 * How large a picked image may be: its longest side is scaled down to at most getMaxPixels()
 * pixels, and 0 keeps the original size.
 */
public abstract class Size {

    public abstract int getMaxPixels();
}
