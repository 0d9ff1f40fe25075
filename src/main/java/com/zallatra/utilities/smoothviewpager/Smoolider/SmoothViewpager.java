package com.zallatra.utilities.smoothviewpager.Smoolider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.zallatra.utilities.FixedSlowViewpager;

import java.lang.reflect.Field;

/**
 * View pager whose page changes, by swipe or by setCurrentItem(i, true), all glide over the same
 * fixed time instead of the pager's short distance-based one. The slower scroller is put into the
 * pager's private mScroller field; if that field cannot be set, the pager scrolls as usual.
 */
public class SmoothViewpager extends ViewPager {

    private static final int SCROLL_DURATION = 800;

    public SmoothViewpager(Context context) {
        super(context);
        init();
    }

    public SmoothViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSlowViewpager(getContext(), SCROLL_DURATION));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
