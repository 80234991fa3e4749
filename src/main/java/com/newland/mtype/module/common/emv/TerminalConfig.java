/*
 * Holds a group of terminal EMV parameters, each field tied to its EMV tag by @EmvTagDefined.
 * Callers fill it through the setters, and array values are stored by reference.
 */
package com.newland.mtype.module.common.emv;

/**
 * The terminal's EMV parameters.
 */
public class TerminalConfig extends AbstractEmvPackage {

    /**
     * Tags 9F1A and 5F2A are kept as Strings, not as numbers.
     */
    @EmvTagDefined(tag = 0x9F1A)
    private String terminalCountryCode;

    @EmvTagDefined(tag = 0x5F2A)
    private String transactionCurrencyCode;

    /**
     * Tag 9F33 is kept as raw bytes, unchanged by this class.
     */
    @EmvTagDefined(tag = 0x9F33)
    private byte[] terminalCapabilities;

    /**
     * Tag 9F35 is a boxed Integer, so null here means the value was never set, which is distinct
     * from zero.
     */
    @EmvTagDefined(tag = 0x9F35)
    private Integer terminalType;

    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(String terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public byte[] getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public Integer getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }
}
