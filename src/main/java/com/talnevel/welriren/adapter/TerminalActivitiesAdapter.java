/*
 * Binds terminal activity options to list rows, showing each one's short name, an optional deposit
 * description and a selected or unselected marker icon.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.ActivityInfoResponse;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 终端绑定活动列表显示
 */
public final class TerminalActivitiesAdapter extends BaseQuickAdapter<ActivityInfoResponse.TrandeTail, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder holder, ActivityInfoResponse.TrandeTail o) {
        bindActivity(holder, o);
    }

    public TerminalActivitiesAdapter(@NotNull List<ActivityInfoResponse.TrandeTail> data) {
        // Every row is inflated from item_terminal_bind_activities.
        super(R.layout.item_terminal_bind_activities, data);
    }

    /**
     * Each branch sets both the visible and the hidden state of its view, so recycled rows carry
     * nothing over.
     */
    protected void bindActivity(@Nullable BaseViewHolder holder, ActivityInfoResponse.TrandeTail tail) {
        if (holder != null) {
            holder.setText(R.id.tvDeviceActivityName, tail != null ? tail.getShorthand() : null);
        }
        CharSequence describe = tail != null ? tail.getDescribe() : null;
        // A null, empty or whitespace-only description hides rlDeposit, keeping its space because
        // setVisible is used.
        if (describe != null && !StringsKt.isBlank(describe)) {
            if (holder != null) {
                holder.setText(R.id.tvShowDeposit, tail != null ? tail.getDescribe() : null);
            }
            if (holder != null) {
                holder.setVisible(R.id.rlDeposit, true);
            }
        } else {
            if (holder != null) {
                holder.setVisible(R.id.rlDeposit, false);
            }
        }
        // Comparing with true through areEqual means a null selected flag is treated the same as
        // false and shows the unselected icon.
        if (Intrinsics.areEqual(tail != null ? tail.getSelected() : null, true)) {
            if (holder != null) {
                holder.setImageResource(R.id.ivDeposit, R.drawable.terminal_activities_select);
            }
        } else {
            if (holder != null) {
                holder.setImageResource(R.id.ivDeposit, R.drawable.terminal_activities_unselect);
            }
        }
    }

}
