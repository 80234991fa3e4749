/*
 * Card account data bound to four EMV tags, the same tags as the matching fields of EmvTransInfo.
 * With no setters, values are fixed at construction. The package-private no-argument constructor
 * leaves all four fields null and can be called only from this package.
 */
package com.newland.mtype.module.common.emv;

/**
 * The account of a chip card: number, reader serial number, card sequence number and expiry.
 */
public class EmvCardInfo extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x5A)
    private String cardNo;

    @EmvTagDefined(tag = 0x9F1E)
    private String interfaceDeviceSerialNumber;

    @EmvTagDefined(tag = 0x5F34)
    private String cardSequenceNumber;

    @EmvTagDefined(tag = 0x5F24)
    private String cardExpirationDate;

    EmvCardInfo() {
    }

    public EmvCardInfo(String cardNo, String interfaceDeviceSerialNumber, String cardSequenceNumber,
                       String cardExpirationDate) {
        this.cardNo = cardNo;
        this.interfaceDeviceSerialNumber = interfaceDeviceSerialNumber;
        this.cardSequenceNumber = cardSequenceNumber;
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getInterfaceDeviceSerialNumber() {
        return interfaceDeviceSerialNumber;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }
}
