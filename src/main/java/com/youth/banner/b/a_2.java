/*
 * bt delegates to bs, so subclasses can override bs to change the view they produce. They still
 * have to implement a from b_2.
 */
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

/**
 * Base implementation that creates a plain ImageView.
 */
public abstract class a_2 implements b_2<ImageView> {
    @Override
    public ImageView bt(Context context) {
        return bs(context);
    }

    public ImageView bs(Context context) {
        return new ImageView(context);
    }
}
