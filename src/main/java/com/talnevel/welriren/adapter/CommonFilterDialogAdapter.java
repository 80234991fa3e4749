/*
 * Renders filter-dialog entries into textview_item_filter_dialog rows. An entry either carries a
 * styled SpannableString, which takes precedence and is shown as is, or plain text with an
 * optional colour string. The constructor's list feeds the base adapter and is kept in dataList.
 */
package com.talnevel.welriren.adapter;

import android.graphics.Color;
import android.text.SpannableString;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.display.FilterDialogText;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * 数据过滤弹框
 */
public final class CommonFilterDialogAdapter extends BaseQuickAdapter<FilterDialogText, BaseViewHolder> {
    private final ArrayList<FilterDialogText> dataList;

    public CommonFilterDialogAdapter(ArrayList<FilterDialogText> data) {
        super(R.layout.textview_item_filter_dialog, data);

        Intrinsics.checkParameterIsNotNull(data, "data");
        this.dataList = data;
    }

    @Override
    public void convert(BaseViewHolder helper, FilterDialogText item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, FilterDialogText item) {
        String text = null;
        if (item != null) {
            SpannableString spannableString = item.getSpannableString();
            if (spannableString != null) {
                // BaseViewHolder.setText returns the holder, so whenever a spannable exists and
                // the holder is non-null the method returns here. In that case the plain text and
                // the colour below are never applied.
                if ((helper != null ? helper.setText(R.id.tvFilterItem, spannableString) : null) != null) {
                    return;
                }
            }
        }
        if (helper != null) {
            helper.setText(R.id.tvFilterItem, item != null ? item.getText() : text);
        }
        if (item != null && item.getTextColor() != null && helper != null) {
            // Color.parseColor accepts strings such as "#FF0000" or "#80FF0000" and throws
            // IllegalArgumentException for an unparseable one.
            helper.setTextColor(R.id.tvFilterItem, Color.parseColor(item.getTextColor()));
        }
    }
}
