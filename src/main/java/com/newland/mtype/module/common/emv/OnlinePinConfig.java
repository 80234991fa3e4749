/*
 * Mutable settings for online PIN entry, with defaults in the field initializers. A new instance
 * already holds MKSK management, a maximum of six, ENTER enabled, timeout 60 and empty display
 * text. workingKey and pinPadding stay null until set.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * How the EMV kernel asks for an online PIN: the PIN key, its management, the longest PIN, the
 * padding, whether ENTER is needed, the timeout and the text shown.
 */
public class OnlinePinConfig {

    private WorkingKey workingKey;
    private PinManageType pinManageType = PinManageType.MKSK;
    /**
     * Default maximum of 6; setInputMaxLen stores any value as given.
     */
    private int inputMaxLen = 6;
    private byte[] pinPadding;
    private boolean enterEnabled = true;
    private int timeout = 60;
    /**
     * Empty rather than null, so a fresh instance's getDisplayContent is never null until set
     * otherwise.
     */
    private String displayContent = "";

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public PinManageType getPinManageType() {
        return pinManageType;
    }

    public void setPinManageType(PinManageType pinManageType) {
        this.pinManageType = pinManageType;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public byte[] getPinPadding() {
        return pinPadding;
    }

    public void setPinPadding(byte[] pinPadding) {
        this.pinPadding = pinPadding;
    }

    public boolean isEnterEnabled() {
        return enterEnabled;
    }

    public void setEnterEnabled(boolean enterEnabled) {
        this.enterEnabled = enterEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }
}
