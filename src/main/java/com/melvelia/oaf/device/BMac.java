package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class BMac extends RespondResult {

    public BMac(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
