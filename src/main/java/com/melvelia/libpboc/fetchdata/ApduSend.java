package com.melvelia.libpboc.fetchdata;

/**
 * An APDU, as hex, to send to the IC card.
 */
public class ApduSend {

    private final String apduData;

    public ApduSend(String apduData) {
        this.apduData = apduData;
    }

    public String getApduData() {
        return apduData;
    }
}
