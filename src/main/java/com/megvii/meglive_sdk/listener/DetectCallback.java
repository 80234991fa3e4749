/*
 * One method receives the token, the numeric result and its message when detection ends.
 */
package com.megvii.meglive_sdk.listener;

/**
 * The end of a liveness detection; delta is the liveness data to send for verification.
 */
public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String delta);
}
