package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class CloseDevice extends RespondResult {

    public CloseDevice(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
