/*
 * Stand-in for the liveness engine's device check (outside code that can't be had): a device is
 * supported when it has a camera API level the engine needs (18 and up).
 */
package com.megvii.action.fmp.liveness.lib.device;

import android.os.Build;

public final class DeviceChecker {

    private DeviceChecker() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }
}
