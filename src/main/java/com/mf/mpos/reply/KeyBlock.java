package com.mf.mpos.reply;

/**
 * a key block received from mpos.
 *
 */
public class KeyBlock extends ReplyBase {
    /**
     * a working key
     */
    public byte[] desKey = new byte[8];

    /**
     * a working key。
     */
    public byte[] macKey = new byte[8];
}
