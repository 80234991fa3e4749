/*
 * Carries the optional random bytes and flag byte that CardReadCommand adds to its request; when
 * either is null, its tag is left out.
 */
package com.fennevia.xms.mpos.reader.command.card;

public class SessionParams {
    private byte[] random;

    private Byte flag;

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
