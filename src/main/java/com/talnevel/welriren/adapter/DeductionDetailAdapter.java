/*
 * Binds one deduction detail record to each list row. BaseQuickAdapter calls convert for each
 * bound row, which casts the item and hands it to bindDeductionDetail. That method fills the type
 * label, the date, two labelled deduction amounts and the transaction amount. The list passed in
 * is both given to the superclass and kept in a field.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.DeductionDetailListResponse;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class DeductionDetailAdapter
extends BaseQuickAdapter {
   private final ArrayList<DeductionDetailListResponse.ShopCouponDetail> couponDetails;

   /**
    * checkParameterIsNotNull throws when data is null, but it only runs after the superclass
    * constructor has already received the list.
    */
   public DeductionDetailAdapter(ArrayList<DeductionDetailListResponse.ShopCouponDetail> data) {
      super(R.layout.item_deduction_detail, data);
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.couponDetails = data;
   }

   protected void bindDeductionDetail(BaseViewHolder holder, DeductionDetailListResponse.ShopCouponDetail item) {
      String tradeType = item != null ? item.getTradeType() : null;
      if (tradeType != null && holder != null) {
         // trade type code -> display name
         switch (tradeType) {
         case "10":
            holder.setText(R.id.tvType, "优选付");
            break;
         case "20":
            holder.setText(R.id.tvType, "刷卡T1");
            break;
         case "30":
            holder.setText(R.id.tvType, "刷卡T0");
            break;
         case "33":
            holder.setText(R.id.tvType, "云闪付");
            break;
         case "40":
            holder.setText(R.id.tvType, "微信扫码收款");
            break;
         case "50":
            holder.setText(R.id.tvType, "支付宝扫码收款");
            break;
         case "80":
            holder.setText(R.id.tvType, "押金");
            break;
         default:
            break;
         }
      }

      if (holder != null) {
         holder.setText(R.id.tvData, item != null ? item.getTradeDate() : null);
      }

      if (holder != null) {
         // Label and value are joined with StringBuilder, so an amount of 5.00 shows as "交易抵扣
         // 5.00". A null item or a null amount shows the word null after the label.
         holder.setText(R.id.tvDeductionAmount, new StringBuilder().append("交易抵扣 ")
               .append(item != null ? item.getUseCouponAmt() : null).toString());
      }

      if (holder != null) {
         holder.setText(R.id.tvSingleAmount, new StringBuilder().append("单笔抵扣 ")
               .append(item != null ? item.getSingleCouponAmt() : null).toString());
      }

      if (holder != null) {
         holder.setText(R.id.tvAmount, item != null ? item.getTxnAmt() : null);
      }

   }

   /**
    * Called by BaseQuickAdapter for each bound row. The cast throws ClassCastException if the list
    * holds anything other than ShopCouponDetail.
    */
   @Override
   public void convert(BaseViewHolder holder, Object item) {
      this.bindDeductionDetail(holder, (DeductionDetailListResponse.ShopCouponDetail)item);
   }
}
