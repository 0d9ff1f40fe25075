/*
 * Immutable holder for one int count, read back through getCount.
 */
package com.zallatra.tools.Events;

public class WishNumber {
    private final int count;

    public WishNumber(int i){
        this.count = i;
    }

    public int getCount() {
        return count;
    }
}
