/*
 * A pager adapter that inflates a card layout for each item and loads the item's image from a file
 * path with Picasso. It keeps the live CardView of each position in cardViews for the
 * ShadowTransformer. That list runs parallel to the data: notifyDataSetChanged pads it with nulls,
 * instantiateItem fills a slot and destroyItem clears it. A null entry therefore means that page
 * has no view right now.
 */
package com.talnevel.welriren.widget.bezierViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talnevel.welriren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardViewProvider {

    private List<Object> mData;
    /**
     * Applied to each card when it is created, so setMaxElevation only affects cards instantiated
     * afterwards.
     */
    private int maxElevation = 9;

    private List<CardView> cardViews;
    private OnCardClickListener listener;
    private Context mContext;

    public CardPagerAdapter(Context context, List<Object> list) {
        mData = list;
        cardViews = new ArrayList<>();
        mContext = context;
    }

    public void setMaxElevation(int elevation) {
        maxElevation = elevation;
    }

    @Override
    public CardView getCardView(int position) {
        // Returns null for a position whose page is not currently instantiated.
        return cardViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public interface OnCardClickListener {
        void onCardClick(int position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.cardview, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the page is created;
                // the position passed is the one the page was built for.
                if (listener != null) {
                    listener.onCardClick(position);
                }
            }
        });
        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        cardView.setMaxCardElevation(maxElevation);
        // set needs a slot that already exists at this position, so notifyDataSetChanged must have
        // run after the data was provided.
        cardViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps the transformer from scaling a view that has left the pager.
        cardViews.set(position, null);
    }

    private void bind(Object item, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.item_iv);
        // Each item's toString is taken as a file system path.
        File file = new File(item.toString());
        Picasso.get()
                .load(file)
                .into(imageView);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only grows the list: with 5 items and 3 slots it appends 2 nulls, and it never removes
        // slots when the data shrinks.
        for (int i = 0; i < mData.size(); i++) {
            if (i > cardViews.size() - 1) {
                cardViews.add(null);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }
}
