/*
 * A Kotlin Function0 that builds a new MerchantApi bound to the captured lifecycle provider each
 * time it is invoked; MccDataSource wraps it in a lazy so the model is built on first use.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;

final class BusinessModelFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final LifecycleProvider lifecycleProvider;
    @Override
    public Object invoke() {
        return this.createModel();
    }

    public final MerchantApi createModel() {
        return new MerchantApi(this.lifecycleProvider);
    }
    BusinessModelFactory(LifecycleProvider lifecycleProvider) {
        super(0);
        this.lifecycleProvider = lifecycleProvider;
    }
}
