/*
 * Builds a terminal remote service for the activity given at construction. Handed to lazy, it runs
 * once per presenter.
 */
package com.talnevel.welriren.ui.terminal;

import com.talnevel.welriren.data.api.TerminalRemoteService;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TerminalModelFactory extends Lambda<TerminalRemoteService> implements Function0<TerminalRemoteService> {

    /**
     * Kept so the service can be built later, when the model is first needed.
     */
    final UenBaseActivity activity;

    TerminalModelFactory(UenBaseActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final TerminalRemoteService invoke() {
        return new TerminalRemoteService(this.activity);
    }
}
