/*
 * Shows the shop's data plan, bind time, remaining service days and recharge records, fetched once
 * when the screen starts. init builds the list around the records field and gets the request
 * string for the current shop id from the param service. It passes that string to DealApi, whose
 * listener shows a loading dialog during the call. The listener then either fills the screen
 * through showRecharge or toasts the error message. The adapter holds the same list object that
 * showRecharge later clears and refills, so the adapter has to be built before any response can
 * arrive.
 */
package com.talnevel.welriren.ui.dataRecharge;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.DataRechargeAdapter;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.DealApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DataRechargeDetail;
import com.talnevel.welriren.data.response.DataRechargeResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 流量服务：已缴纳的服务费与服务期间。
 */
public final class DataRechargeActivity extends UenBaseActivity {
    /**
     * The adapter holds this list by reference; it is only cleared and refilled, never replaced,
     * so the adapter always sees the current rows.
     */
    private final ArrayList<DataRechargeDetail> records = new ArrayList<>();
    private DataRechargeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_recharge;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("流量服务");
        RecyclerView list = (RecyclerView) findViewById(R.id.rvDataRecharge);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DataRechargeAdapter(records);
        // The empty view sits in the RecyclerView's parent and shows whenever records is empty,
        // both before the response arrives and when the response carries no list.
        adapter.setEmptyView(R.layout.common_empty_view, (ViewGroup) list.getParent());
        list.setAdapter(adapter);
        // The shop id is read from the session each time the screen starts and sent as text.
        String params = UenParamServiceProvider.INSTANCE.getParamService()
                .queryShopInfo(String.valueOf(ShopSession.INSTANCE.getShopId()));
        new DealApi(this).fetchDataRecharge(params, new PosListener<DataRechargeResponse>() {
            @Override
            public void onStatus(Disposable d) {
                showLoadingDialog();
            }

            @Override
            public void onData(DataRechargeResponse data) {
                dismissLoadingDialog();
                // The loading dialog is dismissed before the views are filled, and on failure too,
                // so it never stays up after the call ends.
                showRecharge(data);
            }

            @Override
            public void onFailure(ApiError error) {
                dismissLoadingDialog();
                ViewUtils.showToast(error.getMsg());
            }
        });
    }

    private void showRecharge(DataRechargeResponse data) {
        ((TextView) findViewById(R.id.tvTrafficPlan)).setText(data.getTrafficPlanDesc());
        ((TextView) findViewById(R.id.tvBindTime)).setText("绑定时间：" + nonNull(data.getBindTime()));
        ((TextView) findViewById(R.id.tvRemainFeeDays)).setText("剩余服务天数：" + nonNull(data.getRemainFeeDays()));
        // Clearing first makes a repeated response replace the rows instead of appending
        // duplicates.
        records.clear();
        // A null list leaves records empty, so the empty view shows.
        if (data.getList() != null) {
            records.addAll(data.getList());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Without this, string concatenation would print "null"; with a null bind time the label reads
     * "绑定时间：" with nothing after it.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
