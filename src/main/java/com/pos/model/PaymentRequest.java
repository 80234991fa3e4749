/*
 * Describes one card transaction for the device, giving the card kind to read, the master key
 * index, the amount, the flow, the transaction type, whether a PIN is needed and the terminal
 * serial number.
 */
package com.pos.model;

import com.pos.device.PosEnums;

public class PaymentRequest {
    private boolean enabled = true;//是否可用
    private PosEnums.CardKind cardKind;//卡的种类
    private int keyIndex;//密钥主索引值
    /**
     * The amount is kept as a string and is neither parsed nor checked here.
     */
    private String amount;//交易金额
    private PosEnums.FlowType flowType;//卡片流程（仅供参考生效）
    private PosEnums.TransactionType transactionType;//交易类型
    private boolean needsPin;//是否需要密码验证
    private String senNO;//终端流水号

    /**
     * The parameter order differs from the field order: cardKind comes fifth and enabled comes
     * last, and the enabled argument replaces the true default.
     */
    public PaymentRequest(int keyIndex, String amount, PosEnums.FlowType flowType,
                          PosEnums.TransactionType transactionType, PosEnums.CardKind cardKind,
                          boolean needsPin, String senNO, boolean enabled) {
        this.cardKind = cardKind;
        this.keyIndex = keyIndex;
        this.amount = amount;
        this.flowType = flowType;
        this.transactionType = transactionType;
        this.needsPin = needsPin;
        this.senNO = senNO;
        this.enabled = enabled;
    }

    public PosEnums.CardKind getCardKind() {
        return cardKind;
    }

    /**
     * cardKind is the only field that can change after construction.
     */
    public void setCardKind(PosEnums.CardKind cardKind) {
        this.cardKind = cardKind;
    }

    public String getAmount() {
        return amount;
    }

    public PosEnums.FlowType getFlowType() {
        return flowType;
    }

    public PosEnums.TransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isNeedsPin() {
        return needsPin;
    }

    public String getSenNO() {
        return senNO;
    }

    public int getKeyIndex() {
        return keyIndex;
    }
}
