/*
 * Base for events that end a device process. Which constructor a subclass calls fixes one of three
 * states. The isSuccess, isUserCanceled and isFailed queries read only the two final fields.
 */
package com.newland.mtype.event;

/**
 * The outcome of a device process: success, a cancel by the user, or a failure with its
 * exception.
 */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {

    private final boolean success;
    private final Throwable exception;

    /** A process the user cancelled. */
    protected AbstractProcessDeviceEvent() {
        this.success = false;
        this.exception = null;
    }

    /** A process that failed with the given exception. */
    protected AbstractProcessDeviceEvent(Throwable exception) {
        // A null exception here leaves isFailed false and makes isUserCanceled true, the same as
        // the no-argument cancel.
        this.success = false;
        this.exception = exception;
    }

    /** A process that ended, successfully when success is true. */
    protected AbstractProcessDeviceEvent(boolean success) {
        this.success = success;
        this.exception = null;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        // Any unsuccessful event without an exception counts as cancelled, so passing false to the
        // boolean constructor also reads as a cancel.
        return !success && exception == null;
    }

    public boolean isFailed() {
        return exception != null;
    }

    public Throwable getException() {
        return exception;
    }
}
