/*
 * A ViewPager whose swiping can be switched off through canScroll.
 */
package com.talnevel.welriren.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UenViewPager extends ViewPager {

    public boolean canScroll = true;

    public UenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UenViewPager(Context context) {
        this(context, null);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While canScroll is false the pager neither intercepts its children's touches nor handles
        // its own, so swipes do nothing while children still get their events; setCurrentItem from
        // code still changes pages.
        if (!canScroll) return false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canScroll) return false;
        return super.onInterceptTouchEvent(event);
    }

}
