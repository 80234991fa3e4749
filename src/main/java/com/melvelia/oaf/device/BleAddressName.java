package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class BleAddressName extends RespondResult {

    public BleAddressName(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
