/*
 * Pairs an operation value with a TLV array and serializes them into one frame.
 */
package com.melvelia.oaf.key;

import com.melvelia.common.ByteUtils;

import java.io.Serializable;

public class Param1LLVar implements Serializable {
    private int op;
    private byte[] tlv;

    public Param1LLVar(int op, byte[] tlv) {
        this.tlv = tlv;
        this.op = op;
    }

    /**
     * The frame is the low byte of op, then two BCD length bytes from int2BCDByteArray, then the
     * TLV, so a 12-byte TLV gives 15 bytes; a null TLV throws.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[1 + 2 + tlv.length];
        byte[] bcdBytes = ByteUtils.int2BCDByteArray(tlv.length);
        bytes[0] = (byte)this.op;
        bytes[1] = bcdBytes[0];
        bytes[2] = bcdBytes[1];
        System.arraycopy(tlv, 0, bytes, bytes.length - this.tlv.length, this.tlv.length);
        return bytes;
    }
}
