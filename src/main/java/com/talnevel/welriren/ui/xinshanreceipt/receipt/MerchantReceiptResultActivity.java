package com.talnevel.welriren.ui.xinshanreceipt.receipt;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.widget.TextView;

/**
 * 收款结果：成功或失败。
 */
public final class MerchantReceiptResultActivity extends UenBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_receipt_result;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("收款结果");
    }
}
