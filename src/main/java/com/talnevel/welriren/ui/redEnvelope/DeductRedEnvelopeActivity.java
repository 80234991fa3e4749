/*
 * Sets up the screen whose layout is activity_deduct_red_envelope and sets its title bar text.
 * Views are looked up through a per-activity cache built on first use.
 */
package com.talnevel.welriren.ui.redEnvelope;

import android.view.View;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import java.util.HashMap;

public final class DeductRedEnvelopeActivity extends UenBaseActivity {
    private HashMap viewCache;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deduct_red_envelope;
    }

    @Override
    protected void init() {
        TextView title = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        title.setText("抵扣红包");
    }

    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A stored null counts as a miss, so an id that findViewById could not resolve is looked
        // up again on the next call.
        View view = (View)viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
