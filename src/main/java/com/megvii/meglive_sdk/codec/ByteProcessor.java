/*
 * Declares one transform from a key and input bytes to output bytes.
 */
package com.megvii.meglive_sdk.codec;

/**
 * Turns bytes into other bytes under a key, such as decrypting them.
 */
public interface ByteProcessor {
    byte[] process(String key, byte[] data);
}
