/*
 * Holds one mutable outcome code, OK by default; hasSuccess is true only for 0, so any other
 * value, not just ERROR, counts as failure.
 */
package com.melvelia.oaf.device;

/**
 * Outcome carried by the reader's result events: OK unless set to ERROR.
 */
public class Status {

    public static final int OK = 0;
    public static final int ERROR = 1;

    private int status = OK;

    public Status() {
    }

    public Status(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasSuccess() {
        return status == OK;
    }
}
