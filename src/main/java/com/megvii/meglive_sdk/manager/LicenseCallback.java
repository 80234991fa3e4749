/*
 * Parses a successful answer as JSON and passes it with the token to
 * LivenessManager.onLicenseAndConfig. A parse failure, including a missing liveness_config that
 * onLicenseAndConfig throws on, ends preparation with an internal error. A failed request ends it
 * with a network error.
 */
package com.megvii.meglive_sdk.manager;

import com.megvii.meglive_sdk.listener.RequestCallback;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.megvii.meglive_sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the licence and configuration answer of a start() to the manager; a failed request or an
 * unreadable answer ends the preparation with an error.
 */
public class LicenseCallback implements RequestCallback {
    private final LivenessManager manager;
    private final String token;

    public LicenseCallback(LivenessManager manager, String token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public void onSuccess(String response) {
        try {
            manager.onLicenseAndConfig(token, new JSONObject(response));
        } catch (JSONException e) {
            Logger.log("LicenseCallback", "unreadable answer: " + e.getMessage());
            LivenessManager.notifyPreError(ErrorCode.LIVENESS_UNKNOWN_ERROR);
        }
    }

    @Override
    public void onFailure(int code, byte[] data) {
        // The bytes are turned into text with the platform default charset, for the log only.
        Logger.log("LicenseCallback", "request failed: " + code + " " + new String(data));
        LivenessManager.notifyPreError(ErrorCode.NETWORK_ERROR);
    }
}
