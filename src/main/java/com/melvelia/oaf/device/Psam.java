/*
 * Passes the answer and its respond code straight to RespondResult, which decides success.
 */
package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class Psam extends RespondResult {

    public Psam(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
