/*
 * Holds the reply fields of a cashback deduction coupon purchase on top of the shared EposProtocol
 * fields. These are the purchase status and count, the deposit, cashback and deduction amounts, a
 * cashback expiry and a PACKAGEMAC value. Every element is optional, so an absent one leaves its
 * field null. All values, including counts and amounts, are kept as the raw element text, so
 * numeric use needs parsing and null checks by the caller.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;

public class CashbackDeductShopCouponResponse extends EposProtocol {

    /**
     *BUY_STATUS：商户购买状态
     */

    @Element(name = "BUY_STATUS",required=false)
    private String buyStatus;

    @Element(name = "BUY_COUNT",required=false)
    private String buyCount;

    @Element(name = "DEPOSIT_AMOUNT",required=false)
    private String depositAmount;

    @Element(name = "SHOP_CASHBACK_AMOUNT",required=false)
    private String shopCashBackAmount;

    /**
     * Mapped from CASHBACK_EXPIRY, but the Java name is spelled cashBackExpriy and its getter and
     * setter keep that spelling, so search for both forms when renaming.
     */
    @Element(name = "CASHBACK_EXPIRY",required=false)
    private String cashBackExpriy;

    @Element(name = "PACKAGEMAC",required=false)
    private String packageMac;

    @Element(name = "DEDUCT_AMOUNT",required=false)
    private String deductAmount;

    public String getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(String buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getShopCashBackAmount() {
        return shopCashBackAmount;
    }

    public void setShopCashBackAmount(String shopCashBackAmount) {
        this.shopCashBackAmount = shopCashBackAmount;
    }

    public String getCashBackExpriy() {
        return cashBackExpriy;
    }

    public void setCashBackExpriy(String cashBackExpriy) {
        this.cashBackExpriy = cashBackExpriy;
    }

    public String getPackageMac() {
        return packageMac;
    }

    public void setPackageMac(String packageMac) {
        this.packageMac = packageMac;
    }

    public String getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(String deductAmount) {
        this.deductAmount = deductAmount;
    }
}
