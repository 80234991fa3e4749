/*
 * Carries what OnlineResultRequest sends: uid, encData, random and a one-byte flag. The request
 * leaves out any field that is null.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

public class OnlineResult {
    private byte[] uid;
    private byte[] encData;
    private Byte flag;
    private byte[] random;

    public byte[] getUid() {
        return uid;
    }

    public byte[] getEncData() {
        return encData;
    }

    public void setEncData(byte[] encData) {
        this.encData = encData;
    }

    public byte[] getRandom() {
        return random;
    }

    public Byte getFlag() {
        return flag;
    }

    public void setFlag(Byte flag) {
        this.flag = flag;
    }
}
