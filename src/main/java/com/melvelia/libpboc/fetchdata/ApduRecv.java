package com.melvelia.libpboc.fetchdata;

import com.melvelia.oaf.device.Status;

/**
 * The IC card's answer to an APDU, as hex, or an error.
 */
public class ApduRecv extends Status {

    private String respondData;

    public ApduRecv(String respondData) {
        this.respondData = respondData;
    }

    public ApduRecv(int status) {
        super(status);
    }

    public String getRespondData() {
        return respondData;
    }
}
