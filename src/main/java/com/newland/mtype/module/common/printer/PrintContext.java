/*
 * Bundles how a print request is checked: a PrintMacCheckType, a WorkingKey and the MAC data.
 * defaultContext gives MAC_NONE with a null key and null data, so code that reads a context must
 * handle nulls.
 */
package com.newland.mtype.module.common.printer;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * How print data is checked: no MAC, or an X9.9 MAC under a working key.
 */
public class PrintContext {

    private final PrintMacCheckType algorithm;
    private final WorkingKey workingKey;
    private final byte[] macData;

    /**
     * Nothing here ties the fields together; for example, MAC_X99 with a null key is accepted.
     */
    public PrintContext(PrintMacCheckType algorithm, WorkingKey workingKey, byte[] macData) {
        this.algorithm = algorithm;
        this.workingKey = workingKey;
        this.macData = macData;
    }

    public static PrintContext defaultContext() {
        return new PrintContext(PrintMacCheckType.MAC_NONE, null, null);
    }

    public PrintMacCheckType getAlgorithm() {
        return algorithm;
    }

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public byte[] getMacData() {
        return macData;
    }
}
