/*
 * Passes the serial-number answer and its code to RespondResult unchanged.
 */
package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class SetSNResult extends RespondResult {

    public SetSNResult(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
