package com.talnevel.welriren.ui.integral;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.widget.TextView;

/**
 * 商户积分：积分余额、明细与规则。
 */
public final class IntegralActivity extends UenBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("我的积分");
    }
}
