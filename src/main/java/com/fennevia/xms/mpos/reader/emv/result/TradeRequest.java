package com.fennevia.xms.mpos.reader.emv.result;

/**
 * 交易请求
 *
 */
public class TradeRequest {

    /**
     * 交易类型
     */
    private Byte transType;

    /**
     * 交易金额
     */
    private String tradeAmount;

    /**
     * 其他金额
     */
    private String otherAmount;

    /**
     * 交易日期
     */
    private String date;

    /**
     * 交易时间
     */
    private String time;
    /**
     * 用户交易数据
     */
    private byte[] userData;

    /**
     * FF49标志位
     */
    private Byte statusFlag;
    /**
     * 卡号
     */
    private String pan;


    /**
     * 获取交易类型
     *
     * @return transType
     */
    public Byte getTransType() {
        // Null leaves tag 9C out; otherwise it is sent as two uppercase hex digits.
        return transType;
    }

    /**
     * 设置交易类型
     *
     * @param transType
     */
    public void setTransType(Byte transType) {
        this.transType = transType;
    }

    /**
     * 获取交易金额
     *
     * @return tradeAmount
     */
    public String getTradeAmount() {
        return tradeAmount;
    }

    /**
     * 设置交易金额
     *
     * @param tradeAmount
     */
    public void setTradeAmount(String tradeAmount) {
        // Sent in tag 9F02 exactly as given.
        this.tradeAmount = tradeAmount;
    }

    /**
     * 获取其他金额
     *
     * @return otherAmount
     */
    public String getOtherAmount() {
        return otherAmount;
    }

    /**
     * 设置其他金额
     *
     * @param otherAmount
     */
    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * 获取交易日期
     *
     * @return date
     */
    public String getDate() {
        return date;
    }

    /**
     * 设置交易日期
     *
     * @param date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 获取交易时间
     *
     * @return time
     */
    public String getTime() {
        return time;
    }

    /**
     * 设置交易时间
     *
     * @param time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 获取用户交易数据
     *
     * @return the user data
     */
    public byte[] getUserData() {
        // No setter is shown, so this stays null and DF03 is not sent.
        return userData;
    }


    /**
     * 获取卡号
     *
     * @return pan
     */
    public String getPan() {
        // No setter is shown, so FF03 is left out while this stays null.
        return pan;
    }

    /**
     * Sent in FF49 as two uppercase hex digits, so 1 becomes "01". Unlike TransactionParams, this
     * is a Byte rather than a Boolean.
     */
    public Byte getStatusFlag() {
        return statusFlag;
    }

    /**
     * Passing null leaves FF49 out of the request.
     */
    public void setStatusFlag(Byte statusFlag) {
        this.statusFlag = statusFlag;
    }
}
