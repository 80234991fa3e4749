/*
 * Holds licence session state in one instance tied to the application context. buildRequestData
 * prepares the licence request body. When the answer arrives, onLicenseAndConfig installs and
 * stores any new licence, saves the configuration and biz token, keeps the video key in memory and
 * reports success through finishPreparation. startWithConfigData skips the request and reports
 * success at once. Errors reach LivenessSdk through the static notify helpers.
 */
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.core.AesDecryptor;
import com.megvii.meglive_sdk.core.KeyEncoder;
import com.megvii.meglive_sdk.core.LivenessSdk;
import com.megvii.meglive_sdk.core.RequestBuilder;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.megvii.meglive_sdk.util.PrefsStore;
import com.megvii.meglive_sdk.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence side of a liveness session: builds the licence request, keeps the licence,
 * configuration and video key the answer brings, and ends the preparation.
 */
public class LivenessManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LivenessManager instance;

    public final Context context;
    public String sessionId;
    public KeyEncoder keyEncoder;
    public AesDecryptor decryptor;
    /**
     * Key of the liveness record of this session.
     */
    public String videoKey = "";

    private LivenessManager(Context context) {
        // The application context is kept so the instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LivenessManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is the one kept; later contexts are ignored.
            instance = new LivenessManager(context);
        }
        return instance;
    }

    public static void notifyPreError(ErrorCode errorCode) {
        LivenessSdk.getInstance().notifyPreError(errorCode);
    }

    public static void notifyPreErrorCode(int code, String message) {
        LivenessSdk.getInstance().notifyPreErrorCode(code, message);
    }

    /**
     * The licence request's data: whether a licence is needed, the request key, the token and the
     * host's options, wrapped by the licence engine with the licence held.
     */
    public String buildRequestData(int needLicense, String key, String token, String advancedOption) {
        JSONObject data = new JSONObject();
        try {
            data.put("need_license", needLicense);
            data.put("key", key);
            data.put("biz_token", token);
            // With org.json, putting a null value removes the key, so a null sessionId or
            // advancedOption is left out of the data.
            data.put("session_id", sessionId);
            data.put("advanced_option", advancedOption);
        } catch (JSONException e) {
            // Callers must handle a null result here.
            return null;
        }
        // The stored licence is read at this point, so a licence saved from an earlier answer is
        // reused.
        return RequestBuilder.getContext(StorageUtil.getLicense(context), data.toString());
    }

    /**
     * Config-data mode: the configuration is already stored, so preparation ends here.
     */
    public void startWithConfigData(String token, String primaryHost, String secondaryHost, String advancedOption,
                                    String videoKey) {
        // Token, hosts and option are not used here; only the video key is kept before success is
        // reported.
        this.videoKey = videoKey;
        finishPreparation();
    }

    void onLicenseAndConfig(String token, JSONObject answer) throws JSONException {
        String license = answer.optString("license", "");
        // An empty or absent licence keeps the stored one; a new one must be accepted by
        // RequestBuilder, which returns 0, before it is saved with its expiry.
        if (!license.isEmpty()) {
            if (RequestBuilder.setLicence(license) != 0) {
                // On a rejected licence, preparation ends and nothing from this answer is stored.
                notifyPreError(ErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            StorageUtil.setLicense(context, license, RequestBuilder.getExpireTime(license));
        }
        // getJSONObject throws when liveness_config is missing, and LicenseCallback turns that
        // into an internal error.
        JSONObject config = answer.getJSONObject("liveness_config");
        videoKey = config.optString("encrypt_liveness_video_key", "");
        // The video key is removed before the config is saved, so it exists only in memory.
        config.remove("encrypt_liveness_video_key");
        PrefsStore.put(context, "megvii_liveness_config", config.toString());
        // Config and token are both saved before success is reported, so they are in place when
        // the host hears it.
        PrefsStore.put(context, "megvii_liveness_bizToken", token);
        finishPreparation();
    }

    private void finishPreparation() {
        // Success is reported as code 1000 with message SUCCESS through the same path as errors.
        notifyPreErrorCode(ErrorCode.LIVENESS_FINISH.code, ErrorCode.LIVENESS_FINISH.message);
    }
}
