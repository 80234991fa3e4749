/*
 * A ViewPager whose touch handling can be turned off and which can attach a ShadowTransformer that
 * scales cards as pages scroll. attachShadow reads the current adapter, so it has to be called
 * after setAdapter.
 */
package com.talnevel.welriren.widget.bezierViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BezierViewPager extends ViewPager {

    private boolean touchable = true;
    private ShadowTransformer shadowTransformer;

    public BezierViewPager(Context context) {
        super(context);
    }

    public BezierViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With touchable false both touch methods return false, so swipes are ignored while child
        // views still receive their events.
        if (touchable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * Adapter实现CardViewProvider时,附加滑动缩放效果并设置缩放比例scaleFactor
     */
    public void attachShadow(float scaleFactor) {
        // Does nothing unless the adapter is a CardViewProvider. Each call builds a new
        // transformer and registers it as one more page change listener, so two calls leave two
        // listeners scaling the same cards.
        if (CardViewProvider.class.isInstance(getAdapter())) {
            shadowTransformer = new ShadowTransformer();
            shadowTransformer.attach(this, (CardViewProvider) getAdapter());
            shadowTransformer.setScaleFactor(scaleFactor);
        }
    }

}
