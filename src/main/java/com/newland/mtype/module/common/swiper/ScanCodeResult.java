/*
 * Wraps a scan reply: the raw result byte becomes a success flag, while the read mode, result type
 * byte and scanned bytes are kept as received.
 */
package com.newland.mtype.module.common.swiper;

public class ScanCodeResult {

    private boolean isSuccess = false;
    private ScanReadModelType readModel;
    private byte scanResultType;
    private byte[] scanResult;

    public ScanCodeResult(byte result,ScanReadModelType readModel,byte scanResultType,byte[] scanResult){
        // Only 0 means success; any other byte, such as 1 or -1, gives false.
        if (result == 0) {
            isSuccess = true;
        }else {
            isSuccess = false;
        }
        this.readModel = readModel;
        this.scanResultType = scanResultType;
        this.scanResult = scanResult;
    }

    public ScanReadModelType getReadModel() {
        return readModel;
    }

    public byte[] getScanResult() {
        return scanResult;
    }

    public byte getScanResultType() {
        return scanResultType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
