/*
 * Carries the card data that PaymentCommand.parseResponse reads from the reader's reply to a
 * transaction command: card number, track 2, expiry, sequence number, holder name and PIN block.
 * That parser calls each setter only when the tag is present and decodes without an exception, so
 * any field may stay null.
 */
package com.fennevia.xms.mpos.reader.emv.result;

/**
 * 交易卡片数据结果
 *
 */
public class CardSelectResult {

    /**
     * 卡片选取状态
     */
    private SelectStatus selectStatus = null;

    /**
     * 卡号
     */
    private String pan;

    /**
     * 2磁道数据
     */
    private String track2;

    /**
     * 标签FF24数据
     */
    private String track2Hex;

    /**
     * 有效期YYMM
     */
    private String expiry;

    /**
     * 卡片序列号
     */
    private String panSequence;

    /**
     * 持卡人姓名
     */
    private String cardHolderName;

    /**
     * PINBLOCK
     */
    private String pinBlock;


    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    /**
     * Receives the first four characters of tag 5F24 (YYMM), cut by PaymentCommand.
     */
    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getTrack2Hex() {
        return track2Hex;
    }

    /**
     * PaymentCommand stores tag FF24 here as text decoded with GBK, not as a hex rendering of the
     * bytes.
     */
    public void setTrack2Hex(String track2Hex) {
        this.track2Hex = track2Hex;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    /**
     * 卡片选取状态
     */
    public enum SelectStatus {
        /**
         * 选择完成
         */
        SELECT_COMPLETE,
        /**
         * 选择手工输入卡号
         */
        SELECT_MANUAL,
        /**
         * IC卡回退
         */
        IC_CARD_FALLBACK,
        /**
         * IC卡数据错误
         */
        IC_CARD_DATA_ERROR
    }
}
