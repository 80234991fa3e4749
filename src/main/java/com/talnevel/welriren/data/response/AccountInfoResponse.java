/*
 * Reads an account information response on top of the shared EposProtocol mapping. It adds
 * balance, frozen and total amounts, tax rate, bank card details and withdrawal limits, all as
 * optional strings. Simple XML sets the fields directly and leaves null for missing elements. The
 * getters and setters only pass the values through.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Not marked non-strict, so under Simple's default strict reading any unmapped element in the
 * response makes deserialization fail.
 */
@Root(name = "EPOSPROTOCOL")
public final class AccountInfoResponse extends EposProtocol {
    /**
     * Amounts are kept as the text sent, and no parsing or range check happens here.
     */
    @Element(name = "BALANCE", required = false)
    private String balance;
    @Element(name = "BANKCARDNO", required = false)
    private String bankCardNo;
    @Element(name = "BANKACCTNAME", required = false)
    private String bankAcctName;
    @Element(name = "FROZENAMOUNT", required = false)
    private String frozenAmount;
    @Element(name = "BANKNAME", required = false)
    private String bankName;
    @Element(name = "TOTALAMOUNT", required = false)
    private String totalAmount;
    @Element(name = "TAXRATE", required = false)
    private String taxRate;
    /**
     * The field is named bankImage, but the element read is BANKPICTURE. Changing the annotation
     * changes which element fills getBankImage.
     */
    @Element(name = "BANKPICTURE", required = false)
    private String bankImage;
    /**
     * The limit and fee elements use the same names as in AccountInfoPreResponse.
     */
    @Element(name = "MAXWITHDRAWCOUNT", required = false)
    private String maxWithdrawCount;
    @Element(name = "MAXWITHDRAWAMOUNT", required = false)
    private String maxWithdrawAmount;
    @Element(name = "MINWITHDRAWAMOUNT", required = false)
    private String minWithdrawAmount;
    @Element(name = "TXFEE", required = false)
    private String txFee;

    /**
     * Each accessor returns or stores the field as it is, so a missing element reads back as null.
     */
    public final String getTxFee() {
        return txFee;
    }

    public final void setTxFee(String txFee) {
        this.txFee = txFee;
    }

    public final String getMinWithdrawAmount() {
        return minWithdrawAmount;
    }

    public final void setMinWithdrawAmount(String minWithdrawAmount) {
        this.minWithdrawAmount = minWithdrawAmount;
    }

    public final String getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }

    public final void setMaxWithdrawAmount(String maxWithdrawAmount) {
        this.maxWithdrawAmount = maxWithdrawAmount;
    }

    public final String getMaxWithdrawCount() {
        return maxWithdrawCount;
    }

    public final void setMaxWithdrawCount(String maxWithdrawCount) {
        this.maxWithdrawCount = maxWithdrawCount;
    }

    /**
     * Reads null, not a zero string, when the response leaves out BALANCE.
     */
    public final String getBalance() {
        return balance;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }

    public final String getBankCardNo() {
        return bankCardNo;
    }

    public final void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public final String getBankAcctName() {
        return bankAcctName;
    }

    public final void setBankAcctName(String bankAcctName) {
        this.bankAcctName = bankAcctName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final String getFrozenAmount() {
        return frozenAmount;
    }

    public final void setFrozenAmount(String frozenAmount) {
        this.frozenAmount = frozenAmount;
    }

    public final String getTotalAmount() {
        return totalAmount;
    }

    public final void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public final String getTaxRate() {
        return taxRate;
    }

    public final void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Returns the BANKPICTURE value, despite the getter's name.
     */
    public final String getBankImage() {
        return bankImage;
    }

    public final void setBankImage(String bankImage) {
        this.bankImage = bankImage;
    }
}
