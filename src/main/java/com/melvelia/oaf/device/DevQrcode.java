package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class DevQrcode extends RespondResult {

    public DevQrcode(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
