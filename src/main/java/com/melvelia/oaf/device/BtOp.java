package com.melvelia.oaf.device;

/**
 * The reader's answer to switching its Bluetooth: 0 means done.
 */
public class BtOp extends Status {

    public BtOp(byte result) {
        super(result == 0 ? OK : ERROR);
    }
}
