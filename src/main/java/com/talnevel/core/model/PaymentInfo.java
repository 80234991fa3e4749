/*
 * Immutable holder for one payment's order number, amount and trade number, each kept as a string
 * exactly as given to the constructor.
 */
package com.talnevel.core.model;

public  final class PaymentInfo {

    private String orderNo;
    private String amount;
    private String tradeNo;

    public PaymentInfo(String orderNo, String amount, String tradeNo) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.tradeNo = tradeNo;
    }
    public String getTradeNo() {
        return tradeNo;
    }
    public String getOrderNo() { return orderNo; }
    public String getAmount() {
        return amount;
    }
}
