package com.zallatra.utilities.slidingswitch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Two-option switch. Its two children, declared in the layout (for example two labels), are the
 * first and the second option; a rounded thumb in the accent colour sits behind the selected one
 * and slides over when the user taps the other. The selected child is also marked selected, so
 * the labels can use colour state lists. Only a tap tells the listener; setRight does not.
 */
public class SlidingSwitch extends LinearLayout {

    private boolean right;
    /** Thumb position, 0 under the first child and 1 under the second. */
    private float position;
    private ValueAnimator animator;
    private SlideListener slideListener;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();

    public SlidingSwitch(Context context) {
        super(context);
        init();
    }

    public SlidingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClickable(true);
        TypedValue accent = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        thumbPaint.setColor(accent.data);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Selects the second option when true, the first when false.
     */
    public void setRight(boolean right) {
        select(right);
    }

    private void select(boolean right) {
        this.right = right;
        if (getChildCount() == 2) {
            getChildAt(0).setSelected(!right);
            getChildAt(1).setSelected(right);
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, right ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        select(right);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The options are labels: the switch handles every tap itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getChildCount() == 2) {
            View second = getChildAt(1);
            boolean onSecond = event.getX() >= second.getLeft() && event.getX() < second.getRight();
            if (onSecond != right) {
                select(onSecond);
                if (slideListener != null) {
                    if (onSecond) {
                        slideListener.onSecondOptionSelected();
                    } else {
                        slideListener.onFirstOptionSelected();
                    }
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() == 2) {
            View first = getChildAt(0);
            View second = getChildAt(1);
            thumb.set(first.getLeft() + (second.getLeft() - first.getLeft()) * position,
                    getPaddingTop(),
                    first.getRight() + (second.getRight() - first.getRight()) * position,
                    getHeight() - getPaddingBottom());
            float radius = thumb.height() / 2;
            canvas.drawRoundRect(thumb, radius, radius, thumbPaint);
        }
        super.dispatchDraw(canvas);
    }
}
