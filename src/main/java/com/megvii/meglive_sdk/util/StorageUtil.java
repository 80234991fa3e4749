package com.megvii.meglive_sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its licence and its liveness records.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * When the stored licence expires (ms); 0 when none is stored.
     */
    public static long getLicenseTime(Context context) {
        return (Long) PrefsStore.get(context, "megvii_liveness_license_time", 0L);
    }

    public static String getLicense(Context context) {
        return (String) PrefsStore.get(context, "megvii_liveness_license", "");
    }

    public static void setLicense(Context context, String license, long expireTime) {
        PrefsStore.put(context, "megvii_liveness_license", license);
        PrefsStore.put(context, "megvii_liveness_license_time", expireTime);
    }

    /**
     * The folder of liveness records.
     */
    public static File getRecordDir(Context context) {
        return new File(context.getFilesDir(), "megvii_liveness");
    }
}
