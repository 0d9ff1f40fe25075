/*
 * Immutable holder for one int count, read back through getCount.
 */
package com.zallatra.tools.Events;

public class CartNumber {
    private final int count;

    public CartNumber(int i){
        this.count = i;
    }

    public int getCount() {
        return count;
    }
}
