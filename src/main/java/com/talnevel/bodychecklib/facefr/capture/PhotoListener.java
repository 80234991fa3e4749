/*
 * The single event carries no data, so a listener must get the picture by other means.
 */
package com.talnevel.bodychecklib.facefr.capture;

/**
 * Told when a taken picture has been decoded and is ready.
 */
public interface PhotoListener {
    void onPhotoCaptured();
}
