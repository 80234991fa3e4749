/*
 * Reports PIN entry through one of four constructors: no argument, a Throwable for a failure, a
 * NotifyStep for a key press, or the encrypted PIN, card read status and KSN. A key notice passes
 * false to the superclass and leaves the PIN fields null, so a listener should check getNotifyStep
 * before reading getEncrypPin.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * The end of a PIN entry (its PIN block, or a cancel or failure), or a key the user pressed
 * while entering it.
 */
public class PinInputEvent extends AbstractProcessDeviceEvent {

    /** Keys reported while the PIN is entered. */
    public enum NotifyStep {
        ENTER, BACKSPACE
    }

    private byte[] encrypPin;
    private byte[] readCardStatus;
    private byte[] ksn;
    private NotifyStep notifyStep;

    public PinInputEvent() {
        super();
    }

    public PinInputEvent(Throwable e) {
        super(e);
    }

    public PinInputEvent(NotifyStep notifyStep) {
        super(false);
        this.notifyStep = notifyStep;
    }

    public PinInputEvent(byte[] encrypPin, byte[] readCardStatus, byte[] ksn) {
        super(true);
        this.encrypPin = encrypPin;
        this.readCardStatus = readCardStatus;
        this.ksn = ksn;
    }

    /**
     * A key notice never counts as a user cancel. When notifyStep is set, the && short-circuits to
     * false and the superclass is not asked.
     */
    @Override
    public boolean isUserCanceled() {
        return notifyStep == null && super.isUserCanceled();
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getReadCardStatus() {
        return readCardStatus;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public NotifyStep getNotifyStep() {
        return notifyStep;
    }
}
