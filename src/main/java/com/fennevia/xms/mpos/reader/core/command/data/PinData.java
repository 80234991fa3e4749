/*
 * Holds the KSN, PIN data and flag for AuthResultRequest, which sends each one that is non-null.
 * The fields are public, so a direct write works the same as a setter.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

public class PinData {
    public String ksn;
    public String pinData;
    public Byte flag;

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public Byte getFlag() {
        return flag;
    }

    public void setFlag(Byte flag) {
        this.flag = flag;
    }
}
