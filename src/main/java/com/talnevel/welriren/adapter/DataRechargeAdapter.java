/*
 * Binds payment records to item_data_recharge rows: a fee title with its amount, the service
 * period, the payment time and a status icon. Every value is read from DataRechargeDetail and
 * written through the holder.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.DataRechargeDetail;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 缴费记录
 */
public final class DataRechargeAdapter extends BaseQuickAdapter<DataRechargeDetail, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, DataRechargeDetail item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, DataRechargeDetail item) {
        if (helper != null) {
            String amount = item != null ? item.getAmount() : null;
            if (amount == null) {
                // A missing amount shows as "0.00", giving "365天流量服务费： 0.00".
                amount = "0.00";
            }
            helper.setText(R.id.tvTitle, "365天流量服务费： " + amount);
        }
        if (helper != null) {
            // Start and end are joined with '~', so start A and end B give "服务期间：A~B". Null values
            // are concatenated as "null".
            helper.setText(R.id.tvServiceRange, "服务期间："+(item != null ? item.getStart():null)+'~' +(item != null ? item.getEnd():null));
        }
        if (helper != null) {
            helper.setText(R.id.tvPayTime, "缴纳时间："+(item != null ? item.getTime():null));
        }


        String status = item != null ? item.getStatus(): null;
        // The unpaid icon is the default, so a null status, "0" or any unknown code all show it.
        // Only "1" switches to the paid icon.
        int resId = R.drawable.ic_red_envelop_status_no_pay;
        if (status != null) {
            if (status.equals("0")){
                resId = R.drawable.ic_red_envelop_status_no_pay;
            }else if (status.equals("1")) {
                resId = R.drawable.ic_red_envelop_status_payed;
            }
        }

        if (helper != null) {
            helper.setImageResource(R.id.ivRechargeStatus, resId);
        }
    }
    public DataRechargeAdapter(List<DataRechargeDetail> data) {
        super(R.layout.item_data_recharge, data);

        // checkParameterIsNotNull throws for a null list after super has already stored it.
        Intrinsics.checkParameterIsNotNull(data, "data");
    }

}
