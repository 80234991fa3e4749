/*
 * A zero-argument Kotlin function that MainPresenter passes to LazyKt.lazy; each invoke builds a
 * new AdvertisingRepository from the stored activity, and the Lazy keeps the first result.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.data.api.AdvertisingRepository;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdModelFactory extends Lambda implements Function0 {

    final UenBaseActivity activity;

    AdModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createAdModel();
    }

    public final AdvertisingRepository createAdModel() {
        return new AdvertisingRepository(this.activity);
    }

}
