/*
 * Holds an operation code and a TLV byte array. Each one-argument constructor leaves the other
 * field at its default, either TLV null or operation code 0. The getters return the stored array
 * itself.
 */
package com.melvelia.oaf.key;

import java.io.Serializable;

public class PbocAttribute implements Serializable {
    private byte operationCode;
    private byte[] tlv;

    public PbocAttribute(byte operationCode) {
        this.operationCode = operationCode;
    }

    public PbocAttribute(byte operationCode, byte[] tlv) {
        this.operationCode = operationCode;
        this.tlv = tlv;
    }

    public PbocAttribute(byte[] tlv) {
        this.tlv = tlv;
    }

    public byte getOperationCode() {
        return operationCode;
    }

    public byte[] getTlv() {
        return tlv;
    }
}
