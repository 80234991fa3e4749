/*
 * The immutable card details from a search or power-on. The arrays are held by reference, without
 * copying.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * A contactless card found in the field: its type, serial number and answer to reset.
 */
public class RFResult {

    private final RFCardType cardType;
    private final byte[] cardSerialNo;
    private final byte[] atr;

    public RFResult(RFCardType cardType, byte[] cardSerialNo, byte[] atr) {
        this.cardType = cardType;
        this.cardSerialNo = cardSerialNo;
        this.atr = atr;
    }

    /**
     * Returns cardType under the name getQPCardType; no getter is named after the field.
     */
    public RFCardType getQPCardType() {
        return cardType;
    }

    public byte[] getCardSerialNo() {
        return cardSerialNo;
    }

    public byte[] getATR() {
        return atr;
    }
}
