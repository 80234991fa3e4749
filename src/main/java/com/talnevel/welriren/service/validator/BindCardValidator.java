/*
 * A validator that passes when the user session reports a bound bank card, and otherwise shows a
 * dialog on the given activity. Confirming opens ReceiveCardActivity and cancelling does not. Both
 * paths clear the shared ActionChain, so the pending action and the remaining validators are
 * dropped either way.
 */
package com.talnevel.welriren.service.validator;

import android.support.v4.app.FragmentActivity;

import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.service.actionchain.ActionChain;
import com.talnevel.welriren.service.actionchain.Validator;
import com.talnevel.welriren.ui.account.card.ReceiveCardActivity;
import com.talnevel.welriren.widget.dialog.DialogBuilder;
import com.talnevel.welriren.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Requires a bound settlement card.
 */
public final class BindCardValidator implements Validator {

    /**
     * Host activity for the dialog; it is also read back from the builder to start the next
     * screen.
     */
    private final FragmentActivity activity;

    @Override
    public boolean isValid() {
        return UserSession.INSTANCE.isBankCardBound();
    }

    @Override
    public void onInvalid() {
        // The callback casts its argument to DialogBuilder and configures its text and button
        // handlers; invoke just returns Unit.
        DialogHelper.showDialog(new Function1() {
            public Object invoke(Object builder) {
                this.configure((DialogBuilder) builder);
                return Unit.INSTANCE;
            }

            public final void configure(final DialogBuilder builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                builder.setActivity(BindCardValidator.this.activity);
                builder.setContent("请先绑定入账卡");
                builder.setConfirmText("去绑定");
                builder.setCancelText("取消");
                builder.setShowCancel(false);
                builder.confirm(new Function0() {
                    public Object invoke() {
                        this.navigate();
                        return Unit.INSTANCE;
                    }

                    public final void navigate() {
                        // The activity is read back from the builder and null-checked, so
                        // navigation is skipped if none is set there.
                        FragmentActivity activity = builder.getActivity();
                        if (activity != null) {
                            AnkoInternals.internalStartActivity(activity, ReceiveCardActivity.class, new Pair[0]);
                        }

                        // Runs whether or not navigation happened, which ends the current chain.
                        ActionChain.companion.getInstance().clear();
                    }
                });
                builder.cancel(new Function0() {
                    public Object invoke() {
                        this.clearChain();
                        return Unit.INSTANCE;
                    }

                    // Cancelling only resets the shared chain and opens no screen.
                    public final void clearChain() {
                        ActionChain.companion.getInstance().clear();
                    }
                });
            }
        });
    }

    public BindCardValidator(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        this.activity = activity;
    }
}
