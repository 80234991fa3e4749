/*
 * Zero-argument function object that MainPresenter wraps in its redPacket Lazy; invoke creates a
 * new IntegralApi from the stored activity, so nothing is built until the Lazy value is first
 * read.
 */
package com.talnevel.welriren.ui.main;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.welriren.data.api.IntegralApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RedPacketModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    RedPacketModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createRedPacketModel();
    }

    public final IntegralApi createRedPacketModel() {
        return new IntegralApi(this.activity);
    }

}
