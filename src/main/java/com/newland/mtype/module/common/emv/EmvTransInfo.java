/*
 * The kernel's step report as tag-bound fields. The four account fields share tags 0x5A, 0x9F1E,
 * 0x5F34 and 0x5F24 with EmvCardInfo, so both classes list those tags. This class declares no
 * setters or constructors, so its fields are read only through the getters.
 */
package com.newland.mtype.module.common.emv;

/**
 * What the EMV kernel reports after a step: the step result, the card's account data, the track 2
 * equivalent and the field 55 and 59 data for the host.
 */
public class EmvTransInfo extends AbstractEmvPackage {

    /**
     * Boxed, so a tag that was never filled reads as null instead of 0.
     */
    @EmvTagDefined(tag = 0xDF75)
    private Integer executeRslt;

    @EmvTagDefined(tag = 0x5A)
    private String cardNo;

    @EmvTagDefined(tag = 0x9F1E)
    private String interface_device_serial_number;

    @EmvTagDefined(tag = 0x5F34)
    private String cardSequenceNumber;

    @EmvTagDefined(tag = 0x5F24)
    private String cardExpirationDate;

    /**
     * The track 2 equivalent stays raw bytes, unlike the account fields above, which are strings.
     */
    @EmvTagDefined(tag = 0x57)
    private byte[] track_2_eqv_data;

    @EmvTagDefined(tag = 0xDF55)
    private byte[] field55;

    @EmvTagDefined(tag = 0xDF59)
    private byte[] field59;

    @EmvTagDefined(tag = 0x9F27)
    private Integer cryptogramInformationData;

    public Integer getExecuteRslt() {
        return executeRslt;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getInterface_device_serial_number() {
        return interface_device_serial_number;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public byte[] getField55() {
        return field55;
    }

    public byte[] getField59() {
        return field59;
    }

    public Integer getCryptogramInformationData() {
        return cryptogramInformationData;
    }
}
