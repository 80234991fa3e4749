/*
 * Lets ShadowTransformer count cards and fetch the CardView at a position, which may be null.
 */
package com.talnevel.welriren.widget.bezierViewPager;

import android.support.v7.widget.CardView;

public interface CardViewProvider {

    int getCount();

    CardView getCardView(int position);

}
