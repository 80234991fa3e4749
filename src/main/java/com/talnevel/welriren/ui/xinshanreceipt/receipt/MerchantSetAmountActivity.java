package com.talnevel.welriren.ui.xinshanreceipt.receipt;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.widget.TextView;

/**
 * 收款码金额：输入金额后生成收款码。
 */
public final class MerchantSetAmountActivity extends UenBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_set_amount;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("设置金额");
    }
}
