/*
 * Passes the firmware download answer and its respond code to RespondResult unchanged.
 */
package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class ResultUpdateAppFirmware extends RespondResult {

    public ResultUpdateAppFirmware(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
