/*
 * Collects the inputs for a PaymentCommand. Each field is a wrapper type that stays null until its
 * setter runs, and PaymentCommand.toBytes sends only the non-null ones.
 */
package com.fennevia.xms.mpos.reader.emv.result;

/**
 * 交易参数
 *
 */
public class TransactionParams {

    /**
     * FF49标志位：true为01，false为00
     */
    private Boolean statusFlag;

    /**
     * 交易类型
     */
    private Byte transType;

    /**
     * 交易金额
     */
    private String amount;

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

    public Boolean getStatusFlag() {
        return statusFlag;
    }

    /**
     * The setter takes a primitive, so once set the flag can be changed but never cleared back to
     * null; setTransType behaves the same way.
     */
    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public Byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
