/*
 * Shows a list of business-type strings, one item_business_type row each, writing each string into
 * tvType.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;

import kotlin.jvm.internal.Intrinsics;

public final class BusinessTypeRecyclerviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, String item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, String item) {
        if (helper != null) {
            if (item == null) {
                // A null string throws a NullPointerException instead of binding empty text.
                Intrinsics.throwNpe();
            }
            helper.setText(R.id.tvType, item);
        }
    }

    /**
     * Each business type is one item_business_type row.
     */
    protected BusinessTypeRecyclerviewAdapter() {
        // Only the layout is passed, so the base adapter starts without a caller-supplied list;
        // the constructor is protected.
        super(R.layout.item_business_type);
    }
}
