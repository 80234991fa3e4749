/*
 * Holds the settings for one EMV transaction: authorized and cash-back amounts, currency code
 * bytes, terminal capability bytes, a timestamp and the list of tag names to request. The getters
 * return the stored arrays themselves, so a caller who changes them changes this object.
 */
package com.quavovik.shoushua.jiaohang.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmvOptions {
    private int authorizedAmount = 0;
    private int cashBack = 0;
    private byte[] TransCurrCode = { 0x01, 0x56 };
    private SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
    /**
     * Set once when the object is created, as 12 digits in yyMMddHHmmss form. It is not refreshed
     * later unless setTime is called.
     */
    private String time = df.format(new Date());
    private byte[] Capability = { (byte) 0xE0, (byte) 0xC0, (byte) 0xC8 };// E0-C0-C8
    /**
     * Tags are hex strings, and the list holds 15 by default.
     */
    private String[] tags = { "9F26", "9F27", "9F10", "9F37", "9F36", "95",
            "9A", "9C", "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34" };

    public int getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(int authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public int getCashBack() {
        return cashBack;
    }

    public void setCashBack(int cashBack) {
        this.cashBack = cashBack;
    }

    public byte[] getTransCurrCode() {
        return TransCurrCode;
    }

    public void setTransCurrCode(byte[] transCurrCode) {
        TransCurrCode = transCurrCode;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public byte[] getCapability() {
        return Capability;
    }

    public void setCapability(byte[] capability) {
        Capability = capability;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
