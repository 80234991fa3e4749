/*
 * Renders one merchant bill per row. BaseQuickAdapter calls convert, which casts to
 * MerchantBillItem and passes it to bindMerchantItem. That method sets a fixed logo, the body
 * text, finish time, trade amount and a coloured status label.
 */
package com.talnevel.welriren.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.MerchantBillItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MerchantItemAdapter
extends BaseQuickAdapter {
   /**
    * The raw List is passed to the superclass and not kept here. The null check throws when data
    * is null.
    */
   public MerchantItemAdapter(List data) {
      super(R.layout.item_dealing_trade_book, data);
      Intrinsics.checkParameterIsNotNull(data, "data");
   }

   protected void bindMerchantItem(BaseViewHolder holder, MerchantBillItem item) {
      // Unlike the holder, the item must be non-null; a null row throws before any view is
      // touched.
      Intrinsics.checkParameterIsNotNull(item, "item");
      if (holder != null) {
         holder.setBackgroundRes(R.id.ivDealingTradeType, R.drawable.ic_xinshan_logo);
      }

      if (holder != null) {
         holder.setText(R.id.tvDealingTradeType, item.getBody());
      }

      if (holder != null) {
         holder.setText(R.id.tvDealingTradeDate, item.getPayFinishTime());
      }

      if (holder != null) {
         holder.setText(R.id.tvDealingTradeAmount, item.getTradeAmount());
      }

      // Only the exact string SUCCESS counts as success and is shown in #1FC084 with the success
      // label. Every other status, including null or lower-case success, gets #FD2821 and the
      // failure label.
      if (Intrinsics.areEqual(item.getTradeStatus(), "SUCCESS")) {
         if (holder != null) {
            holder.setTextColor(R.id.tvDealingTradeStatus, Color.parseColor("#1FC084"));
         }

         if (holder != null) {
            holder.setText(R.id.tvDealingTradeStatus, "交易成功");
         }
      } else {
         if (holder != null) {
            holder.setTextColor(R.id.tvDealingTradeStatus, Color.parseColor("#FD2821"));
         }

         if (holder != null) {
            holder.setText(R.id.tvDealingTradeStatus, "交易失败");
         }
      }

   }

   @Override
   public void convert(BaseViewHolder holder, Object item) {
      this.bindMerchantItem(holder, (MerchantBillItem)item);
   }
}
