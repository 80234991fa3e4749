/*
 * A validator that blocks the chain unless the feature switch reports an account that is neither
 * frozen nor unfreezing, with an auth status other than no-auth, failed or under review. When
 * blocked, it shows a dialog on the given activity. Confirming opens UploadShopInfoActivity, and
 * either button clears the shared ActionChain.
 */
package com.talnevel.welriren.service.validator;

import android.support.v4.app.FragmentActivity;

import com.talnevel.welriren.data.session.AccountStatus;
import com.talnevel.welriren.data.session.AuthStatus;
import com.talnevel.welriren.data.session.FeatureSwitch;
import com.talnevel.welriren.service.actionchain.ActionChain;
import com.talnevel.welriren.service.actionchain.Validator;
import com.talnevel.welriren.ui.account.register.UploadShopInfoActivity;
import com.talnevel.welriren.widget.dialog.DialogBuilder;
import com.talnevel.welriren.widget.dialog.DialogHelper;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Requires an unfrozen account with passed real-name authentication.
 */
public final class RealNameValidator implements Validator {

    public static final Companion companion = new Companion(null);
    /**
     * Dialog host, passed to the builder and read back when navigating.
     */
    private final FragmentActivity activity;

    /**
     * checkParameterIsNotNull rejects a null activity.
     */
    public RealNameValidator(FragmentActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        // The check is a negated OR over five states, and any single match makes it false.
        // Example: auth passed but freeze status UNFREEZING gives false. A status that is not
        // frozen or unfreezing, together with an auth status outside the three listed, gives true.
        // Each status getter is called again for every comparison.
        return !(FeatureSwitch.INSTANCE.getFreezeStatus() == AccountStatus.FREEZE
                || FeatureSwitch.INSTANCE.getFreezeStatus() == AccountStatus.UNFREEZING
                || FeatureSwitch.INSTANCE.getAuthStatus() == AuthStatus.NO_AUTH
                || FeatureSwitch.INSTANCE.getAuthStatus() == AuthStatus.AUTH_FAIL
                || FeatureSwitch.INSTANCE.getAuthStatus() == AuthStatus.AUTH_REVIEW);
    }

    @Override
    public void onInvalid() {
        // The builder callback casts its argument to DialogBuilder before configuring it; invoke
        // returns Unit to satisfy Function1.
        DialogHelper.showDialog(new Function1() {
            public Object invoke(Object builder) {
                this.configure((DialogBuilder) builder);
                return Unit.INSTANCE;
            }

            public final void configure(final DialogBuilder builder) {
                Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                builder.setActivity(RealNameValidator.this.activity);
                builder.setContent("您尚未完成实名认证，无法进行交易是否前往认证");
                builder.setConfirmText("前往认证");
                builder.setCancelText("暂不认证");
                builder.setShowCancel(false);
                builder.confirm(new Function0() {
                    public Object invoke() {
                        this.navigate();
                        return Unit.INSTANCE;
                    }

                    // Reads the activity from the builder and skips the start if it is null, but
                    // still clears the chain afterwards.
                    public final void navigate() {
                        FragmentActivity activity = builder.getActivity();
                        if (activity != null) {
                            AnkoInternals.internalStartActivity(activity, UploadShopInfoActivity.class, new Pair[0]);
                        }

                        ActionChain.companion.getInstance().clear();
                    }
                });
                builder.cancel(new Function0() {
                    public Object invoke() {
                        this.clearChain();
                        return Unit.INSTANCE;
                    }

                    // Choosing cancel abandons the pending action and any queued validators.
                    public final void clearChain() {
                        ActionChain.companion.getInstance().clear();
                    }
                });
            }
        });
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
