/*
 * Declares both sides of the merchant bill screen: a presenter that queries the balance, loads the
 * bill list and withdraws, and a view that shows the list or a load error.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.MerchantBalanceResponse;
import com.talnevel.welriren.data.response.MerchantBillListResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface MerchantBillContract {
  public interface Presenter {
    void queryBalance(String params, Function1<? super MerchantBalanceResponse, Unit> block);

    void loadBillList(String params);

    void withdraw(String params, Function2<? super Boolean, ? super String, Unit> block);
  }

  public interface View extends BaseView {
    void showLoadError();

    void showBillList(MerchantBillListResponse response);
  }
}
