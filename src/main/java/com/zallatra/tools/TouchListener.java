/*
 * Turns horizontal finger movement on a view into repeated swipe callbacks, firing one each time
 * the finger moves more than 10 pixels from the last reference point.
 */
package com.zallatra.tools;

import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener {

    /**
     * Reference X, set on touch down and moved forward after each callback.
     */
    private float initialX;
    private final GestureListener.OnSwipe onSwipe;

    public TouchListener(GestureListener.OnSwipe onSwipe) {
        this.onSwipe = onSwipe;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    float currentX = event.getX();

                    float tresh = 10f;

                    // Calculate the change in X since the last reference position
                    float changeX = currentX - initialX;

                    // Example: touch down at x=100, then a move to 115 gives a change of 15, above
                    // 10, so swipeLeft runs and the reference becomes 115; a later move to 120
                    // gives only 5, so nothing fires.
                    if (Math.abs(changeX) > tresh) {
                        // Process horizontal swipes based on the direction
                        if (changeX > 0) {
                            onSwipe.swipeLeft();
                        } else {
                            onSwipe.swipeRight();
                        }

                        initialX = event.getX();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Return true to indicate that the event has been handled
        return true;
    }
}
