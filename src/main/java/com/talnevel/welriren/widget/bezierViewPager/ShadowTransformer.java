/*
 * Scales the two cards involved in a page scroll: one grows toward 1 + scaleFactor while the other
 * moves back toward 1. It works only as a page change listener registered by attach and reads
 * cards from the CardViewProvider. The PageTransformer method and the other listener callbacks do
 * nothing. Each scroll step's direction is judged by comparing its offset with the one stored on
 * the previous call.
 */
package com.talnevel.welriren.widget.bezierViewPager;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private String TAG = "QDX";
    private CardViewProvider cardProvider;
    // 要缩放的比例
    private float scaleFactor = 0.1f;

    /**
     * Offset from the previous onPageScrolled call; a drop means the scroll is going back.
     */
    private float mLastOffset;


    /**
     * onPageScrolled reads cards through the provider set here.
     */
    public void attach(ViewPager viewPager, CardViewProvider cardProvider) {
        viewPager.addOnPageChangeListener(this);
        this.cardProvider = cardProvider;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forward from page 2 at offset 0.3 with scaleFactor 0.1: realPosition is 2 and position
        // becomes 3, so card 2 is scaled to 1.07 and card 3 to 1.03.
        boolean reverseScroll = mLastOffset > positionOffset;

        int realPosition;

        float currentOffset;

        // Going back with position 2 and offset 0.7: realPosition is 3, position stays 2 and
        // currentOffset is 0.3, so card 3 gets 1.07 and card 2 gets 1.03.
        if (reverseScroll) {
            realPosition = position + 1;
            currentOffset = 1f - positionOffset;
        } else {
            realPosition = position;
            position = position + 1;
            currentOffset = positionOffset;
        }

        // A single card has no neighbour to scroll to, so it is held at the full 1 + scaleFactor.
        if (cardProvider != null && cardProvider.getCount() == 1) {
            CardView cardView = cardProvider.getCardView(0);
            if (cardView != null) {
                float scale = 1f + scaleFactor;
                cardView.setScaleX(scale);
                cardView.setScaleY(scale);
            }
        }

        // Stops when either card index is past the last item, as on the final page.
        if (position > cardProvider.getCount() - 1 || realPosition > cardProvider.getCount() - 1) {
            return;
        }

        CardView tempCardView = cardProvider.getCardView(realPosition);
        if (tempCardView != null) {
            float scale = 1f + scaleFactor *  (1 - currentOffset);
            tempCardView.setScaleX(scale);
            tempCardView.setScaleY(scale);
        }

        CardView currentCardView = cardProvider.getCardView(position);
        if (currentCardView != null) {
            float scale = 1f + scaleFactor *  currentOffset;
            currentCardView.setScaleX(scale);
            currentCardView.setScaleY(scale);
        }

        // currentOffset reaches 1 only on a reverse step with positionOffset 0; both branches
        // below also require reverseScroll, and each resets a card two pages away to scale 1.
        if (currentOffset == 1) {
            CardView card = null;
            if (reverseScroll && position + 2 < cardProvider.getCount()) {
                card = cardProvider.getCardView(position + 2);
            } else {
                if (reverseScroll && position - 2 > 0) {
                    card = cardProvider.getCardView(position - 2);
                }
            }
            if (card != null) {
                card.setScaleX(1);
                card.setScaleY(1);
            }
        }

        // Stored only at the end, so the direction test above compares against the previous call.
        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void transformPage(View page, float position) {
    }

}
