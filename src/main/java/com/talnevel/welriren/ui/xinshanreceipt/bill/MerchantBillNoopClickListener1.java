/*
 * A shared click listener whose onClick does nothing, for views that must swallow taps.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.view.View;

final class MerchantBillNoopClickListener1 implements View.OnClickListener {
  public static final MerchantBillNoopClickListener1 INSTANCE = new MerchantBillNoopClickListener1();

  @Override
  public final void onClick(View v) {}
}
