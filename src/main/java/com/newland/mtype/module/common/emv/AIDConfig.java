/*
 * EMV application settings whose four fields are tied to TLV tags by EmvTagDefined, so
 * getRelativeTags on this class yields 0x9F06, 0xDF01, 0x9F09 and 0x9F1B. Plain getters and
 * setters move the values.
 */
package com.newland.mtype.module.common.emv;

/**
 * An application the EMV kernel accepts, with its floor limit and version.
 */
public class AIDConfig extends AbstractEmvPackage {

    /**
     * Tag 0x9F06 also binds CAPublicKey's rid field, so the same tag appears in both classes' tag
     * sets.
     */
    @EmvTagDefined(tag = 0x9F06)
    private byte[] aid;

    @EmvTagDefined(tag = 0xDF01)
    private Integer appSelectIndicator;

    @EmvTagDefined(tag = 0x9F09)
    private byte[] appVersionNumberTerminal;

    @EmvTagDefined(tag = 0x9F1B)
    private byte[] terminalFloorLimit;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public Integer getAppSelectIndicator() {
        return appSelectIndicator;
    }

    public void setAppSelectIndicator(Integer appSelectIndicator) {
        this.appSelectIndicator = appSelectIndicator;
    }

    public byte[] getAppVersionNumberTerminal() {
        return appVersionNumberTerminal;
    }

    public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
        this.appVersionNumberTerminal = appVersionNumberTerminal;
    }

    public byte[] getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }
}
