/*
 * Exposes three MegAuth native calls as static methods. Each method calls
 * NativeLibrary.ensureLoaded immediately before its MegAuth call and returns the native result
 * unchanged.
 */
package com.megvii.meglive_sdk.core;

import com.megvii.action.fmp.liveness.lib.jni.MegAuth;
import com.megvii.action.fmp.liveness.lib.util.NativeLibrary;

public final class RequestBuilder {
    public static String getContext(String licence, String data) {
        NativeLibrary.ensureLoaded();
        return MegAuth.nativeGetContext(licence, data);
    }

    public static int setLicence(String licence) {
        NativeLibrary.ensureLoaded();
        return MegAuth.nativeSetLicence(licence);
    }

    public static long getExpireTime(String licence) {
        NativeLibrary.ensureLoaded();
        return MegAuth.nativeGetExpireTime(licence);
    }
}
