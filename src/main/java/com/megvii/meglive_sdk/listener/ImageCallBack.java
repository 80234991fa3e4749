/*
 * A single method receives the picture as a string.
 */
package com.megvii.meglive_sdk.listener;

/**
 * Receives the best picture of a detection.
 */
public interface ImageCallBack {
    void onImageCallBack(String bestImg);
}
