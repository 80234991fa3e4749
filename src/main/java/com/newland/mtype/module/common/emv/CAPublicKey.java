/*
 * Certification authority public key data, with five fields bound to EMV tags. The RID and index
 * together pick a key, as EmvModule's fetchSpecifiedCAPublicKey and deleteCAPublicKey take them as
 * a pair.
 */
package com.newland.mtype.module.common.emv;

/**
 * A certification authority public key, found by its RID and index.
 */
public class CAPublicKey extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x9F06)
    private byte[] rid;

    @EmvTagDefined(tag = 0x9F22)
    private Integer index;

    @EmvTagDefined(tag = 0xDF02)
    private byte[] modulus;

    @EmvTagDefined(tag = 0xDF04)
    private byte[] exponent;

    @EmvTagDefined(tag = 0xDF05)
    private String expirationDate;

    public byte[] getRid() {
        return rid;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    /**
     * Returns null until setIndex is called, because the field is a boxed Integer while the setter
     * takes a plain int.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
