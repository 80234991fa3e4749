/*
 * Pairs the three password requests a presenter accepts with the view callbacks that report their
 * outcomes: password set, password verified, SMS sent, or an error message.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd;

import com.talnevel.baselib.base.BaseView;

public interface PasswordContract {
   public interface PasswordActions {
      void setPassword(String data);

      void verifyPassword(String data);

      void verifySmsCode(String data);
   }

   public interface PasswordView extends BaseView {
      void showError(String message);

      void showPasswordSet();

      void showPasswordVerified();

      void showSmsSuccess();
   }
}
