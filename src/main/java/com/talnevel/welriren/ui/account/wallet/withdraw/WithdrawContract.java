/*
 * Declares the callbacks a withdrawal screen implements so WithdrawPresenter can push results back
 * to it: account details, pre-withdrawal info, pay-password status, and the success or failure of
 * a withdrawal.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;

public final class WithdrawContract {
   public interface WithdrawView extends BaseView {
      void showAccountInfo(AccountInfoResponse info);

      void showPayStatus(CheckPayStatusResponse status);

      void showPreInfo(AccountInfoPreResponse info);

      /**
       * Receives the ApiError message when submitWithdraw fails; the presenter also shows the same
       * text as a toast.
       */
      void showWithdrawError(String message);

      void showWithdrawSuccess();
   }
}
