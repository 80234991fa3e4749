/*
 * Like the plain detect callback, plus the key passed on to unpack the kept record.
 */
package com.megvii.meglive_sdk.listener;

/**
 * The end of a liveness detection whose pictures were kept as a record file.
 */
public interface DetectCallbackWithFile {
    void onDetectFinish(String token, int errorCode, String errorMessage, String delta, String videoKey);
}
