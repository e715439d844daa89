package com.pelronor.hybird.md.engine.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be turned off (frame groups with scrollEnabled false).
 */
public class MyViewPager extends ViewPager {
    private boolean canScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off the pager never intercepts, so children such as the frame's pages get
        // every touch. The && also skips super, so no drag even begins.
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same rule applies to touches that reach the pager itself: with paging off, none of
        // them move it.
        return canScroll && super.onTouchEvent(event);
    }
}
