/*
 * Binds shop wallet bill entries to item_dealing_trade_book rows. The bill type code drives three
 * things: the type label with a signed amount, whether a payout status is shown, and the type
 * icon. Codes "1" and "4" are shown with "+", and "2" and "3" with "-". Only code "2" shows a
 * status, whose text comes from getPayStatusText.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.DayBookResponse.ShopWalletItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DayBookAdapter extends BaseQuickAdapter<ShopWalletItem, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, ShopWalletItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ShopWalletItem item) {
        // A null item throws here at once, so every later item access can skip null checks.
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (helper != null) {
            helper.setText(R.id.tvDealingTradeDate, item.getDate());
        }

        String billType = item.getBilltype();
        // A null or unlisted bill type sets neither the type label nor the amount, leaving both
        // views unchanged.
        if (billType != null) {
            switch (billType) {
                case "1":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "交易返现");
                    }
                    if (helper != null) {
                        // The amount is appended to the sign unchanged: type "1" with amount
                        // "12.50" reads "+12.50", and type "2" with the same amount reads
                        // "-12.50".
                        helper.setText(R.id.tvDealingTradeAmount, "+" + item.getAmount());
                    }
                    break;
                case "2":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "提现");
                    }
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeAmount, "-" + item.getAmount());
                    }
                    break;
                case "3":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "冻结");
                    }
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeAmount, "-" + item.getAmount());
                    }
                    break;
                case "4":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "解冻");
                    }
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeAmount, "+" + item.getAmount());
                    }
                    break;
            }
        }

        // 支出才有该状态
        if (Intrinsics.areEqual(item.getBilltype(), "2")) {
            if (helper != null) {
                String payStatus = item.getPayStatus();
                if (payStatus == null) {
                    // A missing pay status counts as "0", which shows "待打款". This also keeps null
                    // away from the String switch in getPayStatusText, which would throw.
                    payStatus = "0";
                }
                helper.setText(R.id.tvDealingTradeStatus, getPayStatusText(payStatus));
                helper.setVisible(R.id.tvDealingTradeStatus, true);
            }
        } else {
            if (helper != null) {
                helper.setVisible(R.id.tvDealingTradeStatus, false);
            }
        }


        if (helper != null) {
            // bill_entry is the default icon, used for type "1" and for any null or unlisted type.
            int resId = R.drawable.bill_entry;
            String billType2 = item.getBilltype();
            if (billType2 != null) {
                switch (billType2) {
                    case "1":
                        resId = R.drawable.bill_entry;
                        break;
                    case "2":
                        resId = R.drawable.bill_out;
                        break;
                    case "3":
                        resId = R.drawable.bill_freeze;
                        break;
                    case "4":
                        resId = R.drawable.bill_unfreeze;
                        break;
                }
            }

            helper.setImageResource(R.id.ivDealingTradeType, resId);
        }
    }

    /**
     * 状态0-待打款  1-已打款 2-打款失败 3-查错账处理
     */
    private String getPayStatusText(String payStatus) {
        // Any code outside the four listed returns an empty string, which leaves the status view
        // visible but blank.
        String status = "";
        switch (payStatus) {
            case "0":
                status = "待打款";
                break;
            case "1":
                status = "已打款";
                break;
            case "2":
                status = "打款失败";
                break;
            case "3":
                status = "查错账处理";
                break;
        }
        return status;
    }

    public DayBookAdapter(List<ShopWalletItem> data) {
        super(R.layout.item_dealing_trade_book, data);

        // checkParameterIsNotNull throws for a null list after super has already stored it.
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

}
