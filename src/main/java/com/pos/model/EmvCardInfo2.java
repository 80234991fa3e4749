/*
 * Carries the result of an EMV card read as eight strings, covering the account number, tracks 2
 * and 3, serial number, PIN block, expiry and two raw field values. The constructor sets them once
 * and the getters only read them back.
 */
package com.pos.model;

public class EmvCardInfo2 {
    private String cardNum;//主账号
    private String track2;//二磁道信息
    private String track3;//三磁道
    private String serials;//序列号
    private String pinBlock;//密码密文
    private String expiryDate;//有效期
    private String field55Data;//原始数据
    private String field59Data;//原始数据

    /**
     * Order matters here: all eight parameters are Strings, so swapping two of them, such as
     * track2 and track3, still compiles and silently mislabels the data.
     */
    public EmvCardInfo2(String cardNum, String track2, String track3, String serials, String pinBlock, String expiryDate, String field55Data, String field59Data) {
        this.cardNum = cardNum;
        this.track2 = track2;
        this.track3 = track3;
        this.serials = serials;
        this.pinBlock = pinBlock;
        this.expiryDate = expiryDate;
        this.field55Data = field55Data;
        this.field59Data = field59Data;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getTrack2() {
        return track2;
    }

    public String getSerials() {
        return serials;
    }

    public String getPinBlock() {
        return pinBlock;
    }


    public String getExpiryDate() {
        return expiryDate;
    }

    public String getField55Data() {
        return field55Data;
    }

    public String getTrack3() {
        return track3;
    }

    @Override
    public String toString() {
        // Joins all eight fields, including the PIN block and track data, into one line labelled
        // EmvCardInfoEntity.
        return "EmvCardInfoEntity{" +
                "cardNum='" + cardNum + '\'' +
                ", track2='" + track2 + '\'' +
                ", track3='" + track3 + '\'' +
                ", serials='" + serials + '\'' +
                ", pinBlock='" + pinBlock + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", field55Data='" + field55Data + '\'' +
                ", field59Data='" + field59Data + '\'' +
                '}';
    }

    public String getField59Data() {
        return field59Data;
    }
}
