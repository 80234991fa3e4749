package com.talnevel.welriren.ui.security;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.widget.TextView;

/**
 * 资金安全保障：保障详情与开关。
 */
public final class CapitalSecurityActivity extends UenBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_capital_security;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("资金安全");
    }
}
