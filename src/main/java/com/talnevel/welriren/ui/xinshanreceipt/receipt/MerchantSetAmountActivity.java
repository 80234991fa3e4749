/*
 * Collects a receipt amount and opens MerchantReceiptCodeActivity with it. The field's input
 * filter limits typing to two decimals. The click handler checks that the trimmed text is a number
 * above zero. It then starts the code screen through Anko's internalStartActivity, with the amount
 * as an extra.
 */
package com.talnevel.welriren.ui.xinshanreceipt.receipt;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.DecimalInputFilter;
import com.talnevel.welriren.utils.view.ViewUtils;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.jetbrains.anko.internals.AnkoInternals;

import java.math.BigDecimal;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * 收款码金额：输入金额后生成收款码。
 */
public final class MerchantSetAmountActivity extends UenBaseActivity implements View.OnClickListener {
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
        ((EditText) findViewById(R.id.etReceiptAmount)).setFilters(
                new InputFilter[]{new DecimalInputFilter().setDecimalDigits(2)});
        // The activity itself handles the click, which lands in onClick below.
        findViewById(R.id.btnCreateReceiptCode).setOnClickListener(this);
    }

    /**
     * An amount above zero, in yuan with at most two decimals, opens the receipt code for it under
     * the "receiptcodemount" extra; the code screen's "修改金额" comes back here.
     */
    @Override
    public void onClick(View v) {
        // The text is trimmed first so that surrounding spaces don't make BigDecimal refuse it.
        String amount = ViewUtils.getTrimmedText((TextView) findViewById(R.id.etReceiptAmount));
        if (!isAboveZero(amount)) {
            ViewUtils.showToast("请输入收款金额");
            return;
        }
        // The amount goes on as the trimmed text rather than the parsed BigDecimal, so "1.50"
        // arrives as "1.50".
        Pair extra = TuplesKt.to("receiptcodemount", amount);
        AnkoInternals.internalStartActivity(this, MerchantReceiptCodeActivity.class, new Pair[]{extra});
    }

    /**
     * BigDecimal parses the text: "0", "0.00" and "-1" fail the sign check, empty or non-numeric
     * text throws NumberFormatException and is refused, and "1e2" parses as 100 and passes.
     */
    private static boolean isAboveZero(String amount) {
        try {
            return new BigDecimal(amount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
