/*
 * Shows one score history row per list item. BaseQuickAdapter calls convert, which casts to
 * ShopCouponDetail and hands off to bindIntegralDetail. That method writes the date, then picks
 * the sign and colour for the score from the account type. It reads the colours through the
 * library's mContext.
 */
package com.talnevel.welriren.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.SelectMerScoreDetailListResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class IntegralAdapter
extends BaseQuickAdapter {
   private final ArrayList<SelectMerScoreDetailListResponse.ShopCouponDetail> scoreDetails;

   public IntegralAdapter(ArrayList<SelectMerScoreDetailListResponse.ShopCouponDetail> data) {
      super(R.layout.item_integral, data);
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.scoreDetails = data;
   }

   protected void bindIntegralDetail(BaseViewHolder holder, SelectMerScoreDetailListResponse.ShopCouponDetail item) {
      int color;
      if (holder != null) {
         String scoreDate;
         if (item != null) {
            scoreDate = item.getScoreDate();
         } else {
            scoreDate = null;
         }

         // The score date is written into the view with id tvItemTypeName; a null item writes null
         // text.
         holder.setText(R.id.tvItemTypeName, scoreDate);
      }

      // Only an account type exactly equal to "1" takes the plus branch. A null item, a null type
      // or any other value falls through to the minus branch.
      if (Intrinsics.areEqual(item != null ? item.getAccountType() : null, "1")) {
         if (holder != null) {
            // For example, a score of 20 with type "1" shows "+20" in c53A3FF, while the same
            // score with type "2" shows "-20" in cDE252B.
            holder.setText(R.id.tvItemNum, new StringBuilder().append("+")
                  .append(item != null ? item.getScore() : null).toString());
         }

         if (holder != null) {
            Context context = this.mContext;
            // Throws if mContext is null at bind time; the same check guards the minus branch
            // below.
            Intrinsics.checkExpressionValueIsNotNull(context, "mContext");
            color = context.getResources().getColor(R.color.c53A3FF);
            holder.setTextColor(R.id.tvItemNum, color);
         }
      } else {
         if (holder != null) {
            holder.setText(R.id.tvItemNum, new StringBuilder().append("-")
                  .append(item != null ? item.getScore() : null).toString());
         }

         if (holder != null) {
            Context context = this.mContext;
            Intrinsics.checkExpressionValueIsNotNull(context, "mContext");
            color = context.getResources().getColor(R.color.cDE252B);
            holder.setTextColor(R.id.tvItemNum, color);
         }
      }

   }

   @Override
   public void convert(BaseViewHolder holder, Object item) {
      this.bindIntegralDetail(holder, (SelectMerScoreDetailListResponse.ShopCouponDetail)item);
   }
}
