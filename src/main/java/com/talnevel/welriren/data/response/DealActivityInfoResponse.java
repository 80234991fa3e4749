/*
 * Reads the state of a deposit activity from an EPOSPROTOCOL reply. It holds status, target status
 * and mark strings, plus the total trade, remaining and deposit amounts. Simple XML skips elements
 * not mapped here because strict is false, and each field stays null when its element is absent.
 * Amounts are kept as raw text, so comparing them, such as remaining against total, needs parsing
 * by the caller.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class DealActivityInfoResponse extends EposProtocol {
    /**
     *DEPOSIT_STATUS 活动状态
     */
    @Element(name = "DEPOSIT_STATUS", required = false)
    private String status;

    /**
     * DEPOSIT_TARGET_STATUS is held apart from DEPOSIT_STATUS, and its accessors sit at the end of
     * the class.
     */
    @Element(name = "DEPOSIT_TARGET_STATUS", required = false)
    private String targetStatus;

    @Element(name = "DEPOSIT_MARK", required = false)
    private String mark;

    /**
     * Mapped from TRADE_AMOUNT_TOTAL, although the field is named totalAmount.
     */
    @Element(name = "TRADE_AMOUNT_TOTAL", required = false)
    private String totalAmount;

    @Element(name = "REMAIN_AMOUNT", required = false)
    private String remainAmount;

    @Element(name = "DEPOSIT_AMOUNT", required = false)
    private String depositAmount;

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getMark() {
        return mark;
    }

    public final void setMark(String mark) {
        this.mark = mark;
    }

    public final String getTotalAmount() {
        return totalAmount;
    }

    public final void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public final String getRemainAmount() {
        return remainAmount;
    }

    public final void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }

    public final String getDepositAmount() {
        return depositAmount;
    }

    public final void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public final String getTargetStatus() {
        return targetStatus;
    }

    public final void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }
}
