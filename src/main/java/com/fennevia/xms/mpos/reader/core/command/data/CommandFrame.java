/*
 * Mutable holder for the values ResponseRequest turns into TLV fields. A null array or Byte, or a
 * count of 0, means that field is left out of the request.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

public class CommandFrame {
    private Byte mode;
    private byte[] cardData;
    private byte[] mac;
    private byte[] random;

    /**
     * Sent under FF42 as two lowercase hex digits.
     */
    private Byte flag;
    /**
     * Sent under FF05 as two hex digits.
     */
    private Byte keyIndex;
    /**
     * Sent as hex under FF03.
     */
    private byte[] extra;

    /**
     * A non-zero value goes out under FF77.
     */
    private int retryCount = 0;
    /**
     * A non-zero value goes out twice, under both FF78 and FF7E, and 0 sends neither.
     */
    private int failCount = 0;

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public byte[] getCardData() {
        return cardData;
    }

    public void setCardData(byte[] cardData) {
        this.cardData = cardData;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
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

    public Byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getFailCount() {
        return failCount;
    }
}
