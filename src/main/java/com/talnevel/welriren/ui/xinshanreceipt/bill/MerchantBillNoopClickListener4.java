/*
 * A shared click listener whose onClick does nothing, for views that must swallow taps.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.view.View;

final class MerchantBillNoopClickListener4 implements View.OnClickListener {
  public static final MerchantBillNoopClickListener4 INSTANCE = new MerchantBillNoopClickListener4();

  @Override
  public final void onClick(View v) {}
}
