/*
 * Holds the shop's authentication and freeze status in static fields, starting at NO_AUTH and NO.
 * Server codes are turned into enums by the parse methods, stored by the setters and combined by
 * the is* checks. expireFreeze reads FeeConfig's auth switch, which stays at its default true
 * until parameters are applied.
 */
package com.talnevel.welriren.data.session;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureSwitch {
    public static final FeatureSwitch INSTANCE = new FeatureSwitch();
    private static AuthStatus authStatus = AuthStatus.NO_AUTH;
    private static String defaultCode = "0";
    private static String errorImageNo;
    private static AccountStatus freezeStatus = AccountStatus.NO;

    private FeatureSwitch() {
    }

    public final void setAuthStatus(AuthStatus status) {
        authStatus = status;
    }

    public final AuthStatus getAuthStatus() {
        return authStatus;
    }

    public final void setFreezeStatus(AccountStatus accountStatus) {
        freezeStatus = accountStatus;
    }

    public final AccountStatus getFreezeStatus() {
        return freezeStatus;
    }

    public final void setErrorImageNo(String code) {
        errorImageNo = code;
    }

    /**
     * FREEZE and UNFREEZING both count as frozen; UNFREEZE_COMPLETE does not.
     */
    public final boolean isFrozen() {
        return freezeStatus == AccountStatus.FREEZE || freezeStatus == AccountStatus.UNFREEZING;
    }

    public final boolean isRestricted() {
        return authStatus == AuthStatus.AUTH_FAIL || freezeStatus == AccountStatus.FREEZE;
    }

    /**
     * True only for AUTH_REVIEW or AUTH_SUCCESS together with NO or UNFREEZE_COMPLETE; e.g.
     * AUTH_SUCCESS with UNFREEZING gives false.
     */
    public final boolean isUsable() {
        return (isRestricted() || isFrozen() || authStatus == AuthStatus.NO_AUTH) ? false : true;
    }

    /**
     * Null, empty and unknown codes all fall back to NO_AUTH.
     */
    public final AuthStatus parseAuthStatus(String code) {
        if (TextUtils.isEmpty(code) || Intrinsics.areEqual(code, "00")) {
            return AuthStatus.NO_AUTH;
        }
        if (Intrinsics.areEqual(code, "01")) {
            return AuthStatus.AUTH_REVIEW;
        }
        if (Intrinsics.areEqual(code, "02")) {
            return AuthStatus.AUTH_SUCCESS;
        }
        if (Intrinsics.areEqual(code, "03")) {
            return AuthStatus.AUTH_FAIL;
        }
        return AuthStatus.NO_AUTH;
    }

    /**
     * Null, empty and unknown codes all fall back to NO.
     */
    public final AccountStatus parseFreezeStatus(String code) {
        if (TextUtils.isEmpty(code) || Intrinsics.areEqual(code, "01")) {
            return AccountStatus.NO;
        }
        if (Intrinsics.areEqual(code, "02")) {
            return AccountStatus.FREEZE;
        }
        if (Intrinsics.areEqual(code, "03")) {
            return AccountStatus.UNFREEZING;
        }
        if (Intrinsics.areEqual(code, "04")) {
            return AccountStatus.UNFREEZE_COMPLETE;
        }
        return AccountStatus.NO;
    }

    public final void release() {
        authStatus = AuthStatus.NO_AUTH;
        freezeStatus = AccountStatus.NO;
        errorImageNo = null;
    }

    /**
     * Acts only when the auth switch is off and the status is FREEZE. It turns the freeze into
     * AUTH_FAIL, so afterwards isFrozen is false but isRestricted stays true.
     */
    public final void expireFreeze() {
        if (!FeeConfig.INSTANCE.isAuthSwitch() && freezeStatus == AccountStatus.FREEZE) {
            freezeStatus = AccountStatus.NO;
            authStatus = AuthStatus.AUTH_FAIL;
            errorImageNo = null;
        }
    }
}
