/*
 * Holds the parameters of one EMV transaction as fields annotated with EMV tag numbers.
 * AbstractEmvTransaction fills them while preparing and sets the PBOC step code before each step.
 */
package com.newland.me.module.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class EmvTransData extends AbstractEmvPackage {

    /**
     * 卡片类型:接触式IC卡
     */
    public static final int CARD_DEFAULT = 0;
    /**
     * 卡片类型:非接触式IC卡
     */
    public static final int CARD_CTLS = 1;

    /**
     * Account type values; accountType starts at ACCOUNT_DEFAULT because an int field defaults to
     * 0.
     */
    public static final int ACCOUNT_DEFAULT = 0x00;

    public static final int ACCOUNT_SELECTED = 0x01;

    /**
     * 交易金额
     * chip tlv:9F02
     */
    @EmvTagDefined(tag = 0x9F02)
    private String amount;

    /**
     * chip tlv:9F03
     */
    @EmvTagDefined(tag = 0x9F03)
    private String otherAmount;
    /**
     * 交易类型
     * chip tlv:9C
     */
    @EmvTagDefined(tag = 0x9C)
    private int transType;
    /**
     * 交易输入模式
     */
    @EmvTagDefined(tag = 0xDF7C)
    private int entryMode;
    /**
     * PBOC执行步骤
     */
    @EmvTagDefined(tag = 0xDF71)
    private int pbocStep;
    /**
     * 卡片类型
     * 0- ic卡(默认)
     * 1- ctls卡
     */
    @EmvTagDefined(tag = 0xDF70)
    private int cardType = CARD_DEFAULT;//卡片类型，默认：00 接触式IC卡(默认)/01 非接触式IC卡

    /**
     * Stored as 1 or 0, and allowed by default until setFallbackAllowed(false).
     */
    @EmvTagDefined(tag = 0xDF72)
    private int fallbackAllowed = 1;
    /**
     * 账户类型
     */
    @EmvTagDefined(tag = 0xDF73)
    private int accountType;
    /**
     * PIN密码参数
     */
    @EmvTagDefined(tag = 0xDF74)
    private byte[] pinConfigBytes;
    /**
     * EMV上下文标签数据
     */
    @EmvTagDefined(tag = 0xDF35)
    private byte[] contextData;

    public String getAmount() {
        return amount;
    }

    /**
     * Holds the minor-unit digit string from formatAmount, e.g. "1235" for 12.345.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Maps true to 1 and false to 0; isFallbackAllowed treats only 1 as allowed.
     */
    public void setFallbackAllowed(boolean fallbackAllowed) {
        this.fallbackAllowed = fallbackAllowed ? 1 : 0;
    }

    /**
     * Stays null when no online PIN configuration was set.
     */
    public void setPinConfigBytes(byte[] pinConfigBytes) {
        this.pinConfigBytes = pinConfigBytes;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * Set to the encoded CONTEXT_TAGS list for every transaction.
     */
    public void setContextData(byte[] contextData) {
        this.contextData = contextData;
    }

    /**
     * AbstractEmvTransaction sets 0 or 1 here, or whatever getDefaultMediaType returns.
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getTransType() {
        return transType;
    }

    /**
     * Overwritten before every doEmvStep call with the code for the current step.
     */
    public void setPbocStep(int pbocStep) {
        this.pbocStep = pbocStep;
    }

    public int getCardType() {
        return cardType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPbocStep() {
        return pbocStep;
    }

    public void setEntryMode(int entryMode) {
        this.entryMode = entryMode;
    }

    public boolean isFallbackAllowed() {
        return fallbackAllowed == 1;
    }

    public int getAccountType() {
        return accountType;
    }

    public byte[] getPinConfigBytes() {
        return pinConfigBytes;
    }

    public byte[] getContextData() {
        return contextData;
    }

    public int getEntryMode() {
        return entryMode;
    }
}
