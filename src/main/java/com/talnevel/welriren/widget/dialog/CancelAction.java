package com.talnevel.welriren.widget.dialog;

import d.Unit;
import d.c.a.Function0;
import d.c.b.Lambda;

/**
 * Default cancel callback. Invoking it does nothing and returns Unit.
 */
final class CancelAction extends Lambda implements Function0 {
    public static final CancelAction INSTANCE = new CancelAction();

    CancelAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
