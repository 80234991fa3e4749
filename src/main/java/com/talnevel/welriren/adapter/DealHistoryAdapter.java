/*
 * Binds payment transaction records to item_dealing_trade_book rows, the same layout
 * DayBookAdapter uses. For each record it reformats the trade timestamp, shows the amount, and
 * maps the numeric trade status to a label and a colour. It also toggles the imgDi marker from
 * deductRemark and maps the trade type code to a channel label and icon. formatTradeDate and
 * getTradeStatusText produce the date and status text, and the colours are resolved from the
 * adapter's mContext through ImageLoader.contextColor.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.DealHistoryResponse.DealHistoryItem;
import com.talnevel.welriren.utils.view.ImageLoader;
import com.talnevel.util.DateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DealHistoryAdapter extends BaseQuickAdapter<DealHistoryItem, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, DealHistoryItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, DealHistoryItem item) {
        if (helper != null) {
            String tradeDate = item != null ? item.getTradeDate() : null;
            if (tradeDate == null) {
                // A missing date becomes "" before formatting, so formatTradeDate never receives
                // null.
                tradeDate = "";
            }
            helper.setText(R.id.tvDealingTradeDate, formatTradeDate(tradeDate));
        }
        if (helper != null) {
            helper.setText(R.id.tvDealingTradeAmount, item != null ? item.getTradeAmount() : null);
        }
        if (helper != null) {
            // For a null item, 0 is passed; it matches no case, so the label is empty.
            helper.setText(R.id.tvDealingTradeStatus, getTradeStatusText(item != null ? item.getTradeStatus() : 0));
        }

        // Only a deductRemark of "1" shows imgDi. A null remark, any other value or a null item
        // hides it.
        if (Intrinsics.areEqual(item != null ? item.getDeductRemark(): null,"1")){
            if (helper != null) {
                helper.setVisible(R.id.imgDi,true);
            }
        }else {
            if (helper != null) {
                helper.setVisible(R.id.imgDi,false);
            }
        }

        Integer tradeStatus = item != null ? item.getTradeStatus() : null;
        // Status 1 picks text_trade_book_success and status 2 text_trade_book_fail. Anything else,
        // including null and codes 3 to 7, picks text_trade_book_processing; for example, status 5
        // shows "待出款" in the processing colour.
        int color = (tradeStatus == null || tradeStatus != 1) ? ((tradeStatus == null || tradeStatus != 2) ? ImageLoader.contextColor(this.mContext, R.color.text_trade_book_processing) : ImageLoader.contextColor(this.mContext, R.color.text_trade_book_fail)) : ImageLoader.contextColor(this.mContext, R.color.text_trade_book_success);
        if (helper != null) {
            helper.setTextColor(R.id.tvDealingTradeStatus, color);
        }

        String tradeType = item != null ? item.getTradeType() : null;
        // A null or unlisted code sets neither the label nor the icon. Codes "01" and "04" share
        // the same icon and differ only in the T1 and T0 label.
        if (tradeType != null) {
            switch (tradeType) {
                case "0503":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "微信");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_wechat);
                    }
                    break;
                case "0501":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "支付宝");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_alipay);
                    }
                    break;
                case "01":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "刷卡T1");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_vip);
                    }
                    break;
                case "04":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "刷卡T0");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_vip);
                    }
                    break;
                case "08":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "云闪付");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_quick_pass);
                    }
                    break;
                case "10":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "优选付");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_yxf);
                    }
                    break;
                case "90":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "银联");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_unionpay);
                    }
                    break;
                // The empty code is its own case, a deduction purchase, distinct from a null code,
                // which skips the switch entirely.
                case "":
                    if (helper != null) {
                        helper.setText(R.id.tvDealingTradeType, "抵扣消费");
                    }
                    if (helper != null) {
                        helper.setImageResource(R.id.ivDealingTradeType, R.drawable.ic_dealing_trade_type_deduct);
                    }
                    break;
            }
        }
    }

    private String formatTradeDate(String tradeDate) {

        // The input is parsed as a 14-digit yyyyMMddHHmmss string in the default locale and
        // rewritten as yyyy-MM-dd HH:mm:ss, adding dashes, a space and colons.
        Date d = DateUtils.string2Date(tradeDate, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()));
        String date2String = DateUtils.date2String(d, "yyyy-MM-dd HH:mm:ss");
        // checkExpressionValueIsNotNull throws an IllegalStateException carrying the given message
        // if date2String returned null.
        Intrinsics.checkExpressionValueIsNotNull(date2String, "UDateUtils.date2String(d\u20261, \"yyyy-MM-dd HH:mm:ss\")");
        return date2String;
    }

    /**
     * 交易状态 1=交易成功，2=交易失败，3~6=待出款，7=待支付
     */
    private String getTradeStatusText(int tradeStatus) {
        // Unlisted codes, including the 0 passed for a null item, return an empty string.
        String status = "";
        switch (tradeStatus) {
            case 1:
                status = "交易成功";
                break;
            case 2:
                status = "交易失败";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                status = "待出款";
                break;
            case 7:
                status = "待支付";
                break;
        }
        return status;
    }

    public DealHistoryAdapter(List<DealHistoryItem> data) {
        super(R.layout.item_dealing_trade_book, data);

        // checkParameterIsNotNull throws for a null list after super has already stored it.
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

}
