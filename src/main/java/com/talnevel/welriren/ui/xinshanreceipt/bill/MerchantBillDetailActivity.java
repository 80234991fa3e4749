/*
 * Shows one merchant bill item passed in the intent extra "bill_item". initData reads the
 * parcelable into billItem, and init writes its amount, order number, finish time, fee, real
 * amount, pay mode and status into views fetched through getCachedView. When the extra is absent,
 * only the title is set.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.MerchantBillItem;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class MerchantBillDetailActivity extends UenBaseActivity {
  public static final Companion Companion = new Companion();
  private MerchantBillItem billItem;
  /**
   * Maps view ids, boxed as Integer, to views found in the layout; it is created on the first
   * lookup.
   */
  private HashMap viewCache;

  @Override
  protected void initData() {
    Intent intent = getIntent();

    // If getIntent returns null, billItem stays null and init fills nothing but the title.
    if (intent != null) {
      billItem = intent.getParcelableExtra("bill_item");
    }
  }

  @Override
  protected void init() {
    TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
    Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
    textView.setText("收款详情");
    MerchantBillItem billItem = this.billItem;

    if (billItem != null) {
      TextView textView1 = (TextView) getCachedView(R.id.tvAmount);
      Intrinsics.checkExpressionValueIsNotNull(textView1, "tvAmount");
      textView1.setText("￥" + billItem.getTradeAmount());
      TextView textView2 = (TextView) getCachedView(R.id.tvOrderNo);
      Intrinsics.checkExpressionValueIsNotNull(textView2, "tvOrderNo");
      textView2.setText(billItem.getTradeNo());
      TextView textView3 = (TextView) getCachedView(R.id.tvTakeCashTime);
      Intrinsics.checkExpressionValueIsNotNull(textView3, "tvTakeCashTime");
      textView3.setText(billItem.getPayFinishTime());
      TextView textView4 = (TextView) getCachedView(R.id.tvDebitCard);
      Intrinsics.checkExpressionValueIsNotNull(textView4, "tvDebitCard");
      // The view named tvDebitCard is given the trade fee, not a card number.
      textView4.setText(billItem.getTradeFee());
      TextView textView5 = (TextView) getCachedView(R.id.tvActualAmount);
      Intrinsics.checkExpressionValueIsNotNull(textView5, "tvActualAmount");
      textView5.setText(billItem.getRealAmount());

      // areEqual tolerates null, so a null payType or any other value, such as a lowercase
      // "balance", takes the bank-card branch; both branches append their label after the card
      // number.
      if (Intrinsics.areEqual(billItem.getPayType(), "BALANCE")) {
        TextView textView6 = (TextView) getCachedView(R.id.tvPayMode);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "tvPayMode");
        textView6.setText(billItem.getPayBankCardNo() + "/余额");
      } else {
        TextView textView6 = (TextView) getCachedView(R.id.tvPayMode);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "tvPayMode");
        textView6.setText(billItem.getPayBankCardNo() + "/银行卡");
      }

      // Only the exact status "SUCCESS" shows the success label; null, a pending status or any
      // other value shows the failure label.
      if (Intrinsics.areEqual(billItem.getTradeStatus(), "SUCCESS")) {
        TextView textView6 = (TextView) getCachedView(R.id.tvPayStatus);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "tvPayStatus");
        textView6.setText("交易成功");
      } else {
        TextView textView6 = (TextView) getCachedView(R.id.tvPayStatus);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "tvPayStatus");
        textView6.setText("交易失败");
      }
    }
  }

  // Looks up a view by id once and caches it.
  @Override
  public View getCachedView(int i) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(Integer.valueOf(i));

    // A missing id caches null, so the next call finds null again and repeats findViewById instead
    // of reusing the miss.
    if (view == null) {
      view = findViewById(i);
      viewCache.put(i, view);
    }

    return view;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_merchant_bill_details;
  }

  public static final class Companion {
    private Companion() {}
  }
}
