/*
 * Zero-argument function that MainPresenter wraps in its shop Lazy; invoke builds one
 * ShopRemoteService from the captured activity, which the Lazy then shares across every shop
 * request the presenter makes.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.data.api.ShopRemoteService;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShopModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    ShopModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createShopModel();
    }

    public final ShopRemoteService createShopModel() {
        return new ShopRemoteService(this.activity);
    }

}
