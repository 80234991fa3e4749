/*
 * Lazy initializer that MainPresenter uses for its message model; invoke returns a new
 * MessageModel bound to the captured activity, and the Lazy caches it after the first openLinkSix
 * call.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.welriren.data.api.MessageModel;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MessageModelFactory extends Lambda implements Function0 {
    final UenBaseActivity activity;

    MessageModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        return createMessageModel();
    }

    public final MessageModel createMessageModel() {
        return new MessageModel(this.activity);
    }

}
