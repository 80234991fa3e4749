/*
 * Success gets the response text; failure gets a numeric code and raw bytes.
 */
package com.megvii.meglive_sdk.listener;

/**
 * Outcome of an SDK HTTP request: the body, or a status (negative for local failures) and data.
 */
public interface RequestCallback {
    void onSuccess(String response);

    void onFailure(int code, byte[] data);
}
