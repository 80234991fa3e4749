package com.ixvitix.audio.stream;

/**
 * Callback held by the FSK input stream.
 */
public interface StreamCallback {

}
