package com.melvelia.libpboc.callback;

import com.melvelia.oaf.device.Status;

/**
 * The outcome of a PBOC (contact) flow: the card's TLV data.
 */
public class PbocResult extends Status {

    private final byte[] response;

    public PbocResult(byte[] response) {
        super(response == null ? ERROR : OK);
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }
}
