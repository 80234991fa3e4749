/*
 * Displays the share-record layout and nothing else, since init and initData do no work.
 */
package com.talnevel.welriren.ui.share;

import android.view.View;

import com.talnevel.welriren.ui.base.UenBaseActivity;

import java.util.HashMap;

public final class ShareRecordActivity extends UenBaseActivity {
    private HashMap viewCache;

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.welriren.R.layout.share_activity_record;
    }

    @Override
    protected void initData() {
    }

    @Override
    public View getCachedView(int viewId) {
        // The map is created lazily and keyed by view id; a null findViewById result is stored but
        // reads back as a miss, so it is looked up again.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
