/*
 * Keeps the current activity selection in static fields shared through the INSTANCE singleton.
 * updateActivity stores the code and name and derives activityType from them with
 * PosRegistry.parsePosInfo. The availability checks read that derived value, or the raw code and
 * name when btSupport is "0". release clears the activity fields and deal info but leaves
 * btSupport as set.
 */
package com.talnevel.welriren.data.session;

import android.text.TextUtils;

import com.talnevel.core.PosRegistry;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;

import kotlin.jvm.internal.Intrinsics;

public final class AppHolder {
    private static DeviceConfig activityType;
    private static String activityCode;
    private static String activityLabel;
    private static String activityName;
    private static DealActivityInfoResponse dealActivityInfo;
    private static boolean dismissed;
    public static final AppHolder INSTANCE = new AppHolder();
    private static String btSupport;

    private AppHolder() {
    }

    public final DeviceConfig getActivityType() {
        return activityType;
    }

    public final void setActivityCode(String code) {
        activityCode = code;
    }

    public final String getActivityCode() {
        return activityCode;
    }

    public final String getActivityLabel() {
        return activityLabel;
    }

    public final String getActivityName() {
        return activityName;
    }

    public final String getBtSupport() {
        return btSupport;
    }

    public final void setBtSupport(String support) {
        btSupport = support;
    }

    /**
     * With btSupport exactly "0", both code and name must be non-empty (the ^ true negates
     * isEmpty); any other value, null included, needs a parsed activityType.
     */
    public final boolean isActivityAvailable() {
        if (Intrinsics.areEqual(btSupport, "0")) {
            return (TextUtils.isEmpty(activityCode) ^ true) && (TextUtils.isEmpty(activityName) ^ true);
        }
        return activityType != null;
    }

    public final void setDealActivityInfo(DealActivityInfoResponse dealActivityInfoResponse) {
        dealActivityInfo = dealActivityInfoResponse;
    }

    public final DealActivityInfoResponse getDealActivityInfo() {
        return dealActivityInfo;
    }

    public final void updateActivity(String name, String code) {
        activityCode = code;
        activityName = name;
        activityType = PosRegistry.parsePosInfo(code, name);
    }

    public final boolean isNoActivity(String first, String second, String flag) {
        // False only when first or second is non-empty, activityType is null and flag is not "0";
        // e.g. ("A", null, "1") with no activityType gives false, flag "0" always gives true.
        return ((!TextUtils.isEmpty(first) || !TextUtils.isEmpty(second)) && activityType == null && !Intrinsics.areEqual(flag, "0")) ? false : true;
    }

    public final void release() {
        activityType = null;
        activityCode = null;
        activityName = null;
        dealActivityInfo = null;
        dismissed = false;
    }

    public final boolean isDismissed() {
        return dismissed;
    }
}
