package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class BName extends RespondResult {

    public BName(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
