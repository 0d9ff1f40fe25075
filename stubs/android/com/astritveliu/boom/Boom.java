// Stand-in for Boom (com.astritveliu:boom), which no registry serves: a press effect.
package com.astritveliu.boom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks the view a little while it is pressed and brings it back on release. A clickable view
 * still gets its clicks; a view that is not clickable keeps the touch, or the release would never
 * reach it.
 */
public class Boom {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 100;

    public Boom(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION);
                        break;
                }
                return !v.isClickable();
            }
        });
    }
}
