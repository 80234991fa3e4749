package com.melvelia.oaf.device;

/**
 * The reader's answer to the link authentication: its first byte is 0 when it accepted the link.
 */
public class AuthInfo extends Status {

    public AuthInfo(byte[] data) {
        super(data != null && data.length > 0 && data[0] == 0 ? OK : ERROR);
    }
}
