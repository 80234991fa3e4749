/*
 * Stand-in for the banner library's Banner view (an unserved UI library; the tree holds its
 * listener and image-loader pieces under com.youth.banner.a and .b): a pager of images that
 * turns to the next one every few seconds and reports taps. Only the members the app calls, under
 * the names it calls them.
 */
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.a.a_2;
import com.youth.banner.b.b_2;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    static final long TURN_MILLIS = 3000;

    private final ViewPager pager;
    private final List<Object> images = new ArrayList<Object>();
    private b_2 imageLoader;
    private a_2 listener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
                postDelayed(this, TURN_MILLIS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Where the page indicator goes; this stand-in draws no indicator. */
    public Banner fz(int gravity) {
        return this;
    }

    /** The indicator's style; this stand-in draws no indicator. */
    public Banner fA(int style) {
        return this;
    }

    /** The loader that makes each page's view and shows an image in it. */
    public Banner a(b_2 loader) {
        imageLoader = loader;
        return this;
    }

    /** The images to show, each handed to the loader as it is. */
    public Banner I(List<?> imageList) {
        images.clear();
        images.addAll(imageList);
        return this;
    }

    /** Taps report the page's position counted from 1. */
    public Banner a(a_2 bannerListener) {
        listener = bannerListener;
        return this;
    }

    /** Shows the images set and starts turning the pages. */
    @SuppressWarnings("unchecked")
    public Banner Mm() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = imageLoader.bt(getContext());
                imageLoader.a(getContext(), images.get(position), page);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.dq(position + 1);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        removeCallbacks(turn);
        postDelayed(turn, TURN_MILLIS);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
