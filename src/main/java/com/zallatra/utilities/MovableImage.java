package com.zallatra.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be dragged inside its parent. A touch moving less than CLICK_DRAG_TOLERANCE
 * on both axes counts as a click.
 */
public class MovableImage extends AppCompatImageView implements View.OnTouchListener {

    private float dX, dY;
    private float downRawX;
    private float downRawY;
    
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the view, so we need to account for this.

    public MovableImage(Context context) {
        super(context);
        init();
    }

    public MovableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset between the view's position and the finger, so the grab point stays under
                // the finger instead of the view jumping to it.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;

                return true;

            case MotionEvent.ACTION_MOVE:

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the view past the left hand side of the parent
                // Applied after the max, so if the view is wider than its parent the right bound
                // wins and newX becomes negative.
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the view past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the view past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the view past the bottom of the parent

                // A zero-duration animate() moves the view at once and leaves its layout params
                // untouched.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;

            case MotionEvent.ACTION_UP:

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Tolerance is in raw pixels: a 6 px wobble still clicks, while 10 px or more on
                // either axis is a drag.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                }
                else { // A drag
                    return true;
                }

            // Other actions, such as ACTION_CANCEL, go to the view's own touch handling.
            default:
                return super.onTouchEvent(event);
        }
    }

}
