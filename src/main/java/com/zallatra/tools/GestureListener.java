package com.zallatra.tools;

/**
 * Holder of the swipe callbacks that TouchListener reports to.
 */
public interface GestureListener {

    /**
     * Horizontal swipes, called once per drag of more than 10 px.
     */
    interface OnSwipe {
        void swipeLeft();

        void swipeRight();
    }
}
