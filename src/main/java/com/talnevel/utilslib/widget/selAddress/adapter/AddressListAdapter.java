/*
 * PagerAdapter over a list of prepared views. Each page object is the view itself, added to the
 * container when shown and removed when destroyed, so isViewFromObject compares by identity.
 */
package com.talnevel.utilslib.widget.selAddress.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AddressListAdapter extends PagerAdapter {
    private List<View> pages;
    public AddressListAdapter(List<View> list){
        pages = list;
    }
    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
