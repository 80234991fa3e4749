/*
 * Success depends only on data arriving: any non-empty answer is given code "00", so its status is
 * OK.
 */
package com.melvelia.oaf.device;

/**
 * The reader's answer to its command (see MPos); an empty answer is an error.
 */
public class MposHome extends RespondResult {

    public MposHome(byte[] data) {
        super(data, data == null || data.length == 0 ? null : new byte[]{'0', '0'});
    }
}
