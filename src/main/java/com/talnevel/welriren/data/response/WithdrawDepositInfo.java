/*
 * A plain holder that Gson fills by reflection. With no annotations, each JSON key must match a
 * field name exactly, and a key that differs leaves its field null.
 */
package com.talnevel.welriren.data.response;

/**
 * One withdrawal of the day book, parsed by Gson from WithdrawInfoResponse's
 * WITHDRAWDEPOSITINFOJSON. Every value is text as received, null when absent.
 */
public final class WithdrawDepositInfo {
    /* 账户类型："1" 对私，其余对公 */
    private String accountType;
    /* 打款状态：0 待打款，1 已打款，2 打款失败，3 查错账处理 */
    private String payStatus;
    /**
     * Amounts, tax fee, card number and date are strings as the JSON gives them; any arithmetic or
     * formatting is up to the reader.
     */
    private String payAmount;
    private String appPayId;
    private String bankCardNo;
    private String totalTaxFee;
    private String realAmount;
    private String createDateStr;
    private String remark;

    public String getAccountType() {
        return accountType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getAppPayId() {
        return appPayId;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getTotalTaxFee() {
        return totalTaxFee;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getRemark() {
        return remark;
    }
}
