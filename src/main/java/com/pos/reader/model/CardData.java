/*
 * Plain holder with public fields and no methods; any field not filled stays null, and an unset
 * cardType stays 0, which reads as magnetic.
 */
package com.pos.reader.model;

/**
 * One card read as BluetoothCardReader hands it on. cardType is the driver's: 0 magnetic, 1 chip,
 * 2 contactless, 3 composite.
 */
public class CardData {
    public int cardType;
    public String cardNum;
    public String expiryDate;
    public String track2;
    public String track3;
    public String field55Data;
    public String field59Data;
    public String pinBlock;
    /** The card sequence number. */
    public String serials;
}
