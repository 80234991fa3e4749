/*
 * Pairs an integer result code with a data array; the array reference is stored and returned as
 * passed, without copying.
 */
package com.newland.mtype.module.common.pin;

public class ElecSignatureResult {
    private int resultCode;
    private byte[] data;

    public ElecSignatureResult(int resultCode,byte[] data){
        this.resultCode = resultCode;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }
}
