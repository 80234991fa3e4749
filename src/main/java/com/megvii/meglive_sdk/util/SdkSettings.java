package com.megvii.meglive_sdk.util;

import android.content.Context;

import com.megvii.meglive_sdk.model.LivenessConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed access to the settings the licence answer and the host app leave in PrefsStore.
 */
public final class SdkSettings {

    private SdkSettings() {
    }

    public static String getLanguage(Context context) {
        return (String) PrefsStore.get(context, "megvii_liveness_language", "zh");
    }

    /**
     * 1 for the plain platform, 2 for the one that asks for the user's agreement first.
     */
    public static int getPlatform(Context context) {
        return (Integer) PrefsStore.get(context, "megvii_liveness_platform", 1);
    }

    public static void setPlatform(Context context, int platform) {
        PrefsStore.put(context, "megvii_liveness_platform", platform);
    }

    public static void setOptionCode(Context context, int optionCode) {
        PrefsStore.put(context, "megvii_liveness_option_code", optionCode);
    }

    public static void setProtocolStatus(Context context, boolean agreed) {
        PrefsStore.put(context, "megvii_liveness_protocol_status", agreed);
    }

    /**
     * The stored liveness configuration; liveness type 1 when none or a broken one is stored.
     */
    public static LivenessConfig getLivenessConfig(Context context) {
        LivenessConfig config = new LivenessConfig();
        String json = (String) PrefsStore.get(context, "megvii_liveness_config", "");
        if (!json.isEmpty()) {
            try {
                config.livenessType = new JSONObject(json).optInt("liveness_type", 1);
            } catch (JSONException e) {
                Logger.log("SdkSettings", "bad liveness config: " + e.getMessage());
            }
        }
        return config;
    }
}
