package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos).
 */
public class GetSNResult extends RespondResult {

    public GetSNResult(byte[] data, byte[] respondCode) {
        super(data, respondCode);
    }
}
