/*
 * Carries the host's answer fields back to the card. Each field is bound to its EMV tag number by
 * @EmvTagDefined. The getters and setters keep array references as given, without copying, so a
 * caller that later changes an array it passed in also changes this request.
 */
package com.newland.mtype.module.common.emv;

/**
 * The host's answer to an online request, handed back to the card: the authorisation response
 * code, the issuer authentication data and the issuer scripts.
 */
public class SecondIssuanceRequest extends AbstractEmvPackage {

    /**
     * Tag 8A is the only field held as a String; the other three are raw bytes.
     */
    @EmvTagDefined(tag = 0x8A)
    private String authorisationResponseCode;

    @EmvTagDefined(tag = 0x91)
    private byte[] issuerAuthenticationData;

    /**
     * Tags 71 and 72 are kept as separate raw arrays and stay null until their setters are called.
     */
    @EmvTagDefined(tag = 0x71)
    private byte[] issuerScriptTemplate1;

    @EmvTagDefined(tag = 0x72)
    private byte[] issuerScriptTemplate2;

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public byte[] getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public byte[] getIssuerScriptTemplate1() {
        return issuerScriptTemplate1;
    }

    public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
        this.issuerScriptTemplate1 = issuerScriptTemplate1;
    }

    public byte[] getIssuerScriptTemplate2() {
        return issuerScriptTemplate2;
    }

    public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
        this.issuerScriptTemplate2 = issuerScriptTemplate2;
    }
}
