package com.zallatra.tools;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small view animations.
 */
public class Action {

    /**
     * Swipe hint: slides the view sideways and back, three times.
     */
    public static void animateSwipe(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -40f, 0f);
        animator.setDuration(800);
        animator.setRepeatCount(2);
        animator.start();
    }
}
