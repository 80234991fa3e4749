package com.melvelia.libpboc.fetchdata;

import com.melvelia.oaf.device.Status;

/**
 * The equivalent track data of the IC card, as hex, or an error.
 */
public class IcTrackResponse extends Status {

    private String respondData;

    public IcTrackResponse(String respondData) {
        this.respondData = respondData;
    }

    public IcTrackResponse(int status) {
        super(status);
    }

    public String getRespondData() {
        return respondData;
    }
}
