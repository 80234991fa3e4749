package com.talnevel.welriren.ui.dataRecharge;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.widget.TextView;

/**
 * 流量服务：已缴纳的服务费与服务期间。
 */
public final class DataRechargeActivity extends UenBaseActivity {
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
    }
}
