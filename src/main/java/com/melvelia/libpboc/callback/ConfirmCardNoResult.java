package com.melvelia.libpboc.callback;

import com.melvelia.oaf.device.Status;

/**
 * The cardholder's answer to "is this your card number" during a PBOC flow.
 */
public class ConfirmCardNoResult extends Status {

    public ConfirmCardNoResult(int status) {
        super(status);
    }
}
