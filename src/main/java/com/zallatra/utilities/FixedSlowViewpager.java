package com.zallatra.utilities;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller that a ViewPager uses in place of its own (set by reflection into its mScroller field).
 * Every page scroll takes the fixed duration given to the constructor, whatever the pager asks for,
 * which slows the page transitions down.
 */
public class FixedSlowViewpager extends Scroller {

    private final int duration;

    public FixedSlowViewpager(Context context, int duration) {
        super(context, new DecelerateInterpolator());
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
