/*
 * A zero-argument function that builds an AccountModel for the given activity. PasswordPresenter
 * wraps it in a Kotlin lazy delegate, so the model is created only when verifySmsCode first needs
 * it.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd;

import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountModelFactory extends Lambda implements Function0 {
   final UenBaseActivity activity;

   AccountModelFactory(UenBaseActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      return this.createAccountModel();
   }

   public final AccountModel createAccountModel() {
      return new AccountModel(this.activity);
   }
}
