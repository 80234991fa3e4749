/*
 * Shows the outcome of a receipt, with an icon and text for success or failure and the formatted
 * amount, plus a done button that closes the screen. initData reads both extras into fields, and
 * init, which runs after it, draws from those fields.
 */
package com.talnevel.welriren.ui.xinshanreceipt.receipt;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 收款结果：成功或失败。The receipt code screen opens it with "receipt_result"
 * ("receipt_result_success" or "receipt_result_fail") and the amount shown there,
 * "receipt_result_amount".
 */
public final class MerchantReceiptResultActivity extends UenBaseActivity {
    private boolean success;
    private String amount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_receipt_result;
    }

    @Override
    protected void initData() {
        // Any value other than "receipt_result_success", including a missing extra, shows the
        // failure icon and text.
        success = "receipt_result_success".equals(getIntent().getStringExtra("receipt_result"));
        // Null when the extra is missing; it is passed to formatAmount as it is.
        amount = getIntent().getStringExtra("receipt_result_amount");
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("收款结果");
        ((ImageView) findViewById(R.id.ivReceiptResult)).setImageResource(
                success ? R.drawable.ic_trade_success : R.drawable.ic_trade_fail);
        ((TextView) findViewById(R.id.tvReceiptResult)).setText(success ? "收款成功" : "收款失败");
        ((TextView) findViewById(R.id.tvReceiptResultAmount)).setText(
                "￥" + AddressHelper.instance.formatAmount(amount));
        findViewById(R.id.btnReceiptResultDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen returns to whichever screen is beneath it.
                finish();
            }
        });
    }
}
