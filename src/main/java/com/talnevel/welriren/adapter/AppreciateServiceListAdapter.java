/*
 * Binds each AppreciateListEntity to an item_appreciate_service row, writing the entity's title
 * into tvTitle and its icon resource id into ivAppreciate. The constructor's list is handed to the
 * base adapter and also kept in dataList.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.AppreciateListEntity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * 增值服务列表展示
 */
public final class AppreciateServiceListAdapter extends BaseQuickAdapter<AppreciateListEntity, BaseViewHolder> {
    private final ArrayList<AppreciateListEntity> dataList;

    public AppreciateServiceListAdapter(ArrayList<AppreciateListEntity> data) {
        super(R.layout.item_appreciate_service, data);

        // checkParameterIsNotNull throws for a null list, but only after super has already
        // received it.
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.dataList = data;
    }

    @Override
    public void convert(BaseViewHolder helper, AppreciateListEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, AppreciateListEntity item) {
        if (helper != null) {
            helper.setText(R.id.tvTitle, item != null ? item.getTitle() : null);
        }
        if (helper != null) {
            Integer icon = item != null ? item.getIcon() : null;
            // The icon is required: a null item or a null icon throws a NullPointerException
            // rather than leaving ivAppreciate unset.
            if (icon == null) {
                Intrinsics.throwNpe();
            }
            helper.setImageResource(R.id.ivAppreciate, icon.intValue());
        }
    }

}
