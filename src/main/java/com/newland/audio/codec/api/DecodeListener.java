/*
 * Decoded frames arrive together as one DecodeResult; any other event arrives as a numeric code
 * with a text message.
 */
package com.newland.audio.codec.api;

import com.newland.audio.codec.impl.param.DecodeResult;

/**
 * Gets what the audio decoder hears.
 */
public interface DecodeListener {

    void onResponse(DecodeResult result);

    void onMessage(int code, String message);
}
