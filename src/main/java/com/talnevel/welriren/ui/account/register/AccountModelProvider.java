/*
 * Supplies a lazily built account model: each invoke creates a new AccountModel bound to the
 * activity given at construction.
 */
package com.talnevel.welriren.ui.account.register;

import com.talnevel.welriren.data.api.AccountModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccountModelProvider extends Lambda implements Function0 {
    final UenBaseActivity activity;

    @Override
    public Object invoke() {
        return this.createAccountModel();
    }

    public final AccountModel createAccountModel() {
        AccountModel accountModel = new AccountModel(this.activity);
        return accountModel;
    }

    AccountModelProvider(UenBaseActivity activity) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.activity = activity;
    }

}
