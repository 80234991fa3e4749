package com.melvelia.libpboc.callback;

import com.melvelia.oaf.device.Status;

/**
 * The application picked from the card's list during a PBOC flow, counted from 1.
 */
public class SelAppResult extends Status {

    private final int item;

    public SelAppResult(int status, int item) {
        super(status);
        this.item = item;
    }

    public int getItem() {
        return item;
    }
}
