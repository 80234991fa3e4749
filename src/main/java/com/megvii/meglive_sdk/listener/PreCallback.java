/*
 * onPreStart marks the beginning; onPreFinish then gives the token with the result code and
 * message.
 */
package com.megvii.meglive_sdk.listener;

/**
 * Progress of the preparation (licence and configuration) before a liveness detection.
 */
public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
