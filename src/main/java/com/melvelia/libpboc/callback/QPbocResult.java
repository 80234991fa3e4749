package com.melvelia.libpboc.callback;

import com.melvelia.oaf.device.Status;

/**
 * The outcome of a quick (contactless) PBOC flow.
 */
public class QPbocResult extends Status {

    public QPbocResult(int status) {
        super(status);
    }
}
