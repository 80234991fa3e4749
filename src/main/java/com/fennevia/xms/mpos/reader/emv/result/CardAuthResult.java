/*
 * Carries the outcome of the reader's cardholder verification step.
 * CardVerifyCommand.parseResponse creates one instance, fills it through the setters from the tags
 * in the reader's reply, and hands it to the batch callback. Fields left unset stay null, except
 * panSequence, which that parser sets to "000" when tag 5F34 is absent. The nested CvmMethod enum
 * names the verification method chosen from tag FF6C.
 */
package com.fennevia.xms.mpos.reader.emv.result;

/**
 * EMV认证结果
 *
 */
public class CardAuthResult {

    /**
     * EMV中的持卡人验证方法
     */
    private CvmMethod pinMethod;

    /**
     * 卡号
     */
    private String pan;

    /**
     * 2磁道等效数据Hex格式
     */
    private String track2Hex;
    /**
     * 2磁道数据
     */
    private String track2;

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

    /**
     * CardVerifyCommand passes ONLINE_PIN_AUTH here when the reply has no usable FF6C tag.
     */
    public void setPinMethod(CvmMethod pinMethod) {
        this.pinMethod = pinMethod;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getExpiry() {
        return expiry;
    }

    /**
     * Receives only the first four characters of tag 5F24 (YYMM); for example "251231" is stored
     * as "2512".
     */
    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getPanSequence() {
        return panSequence;
    }

    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void setTrack2Hex(String track2Hex) {
        this.track2Hex = track2Hex;
    }

    /**
     * EMV中的持卡人验证方法
     */
    public enum CvmMethod {
        /**
         * 无PIN
         */
        WITHOUT_ONLINE_PIN((byte) 0x00),
        /**
         * 联机PIN
         */
        ONLINE_PIN_AUTH((byte) 0x01),
        /**
         * 脱机PIN
         */
        OFFLINE_PIN_AUTH((byte) 0x02),
        /**
         * 凭证认证
         */
        CREDENTIAL_AUTH((byte) 0x03);

        /**
         * CardVerifyCommand picks a constant by comparing the FF6C byte itself, so this stored
         * byte plays no part there; for example FF6C 0x05 yields CREDENTIAL_AUTH.
         */
        CvmMethod(byte value) {
            this.value = value;
        }

        private byte value;
    }

}
