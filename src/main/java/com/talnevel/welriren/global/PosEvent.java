/*
 * Carries one event: an int status plus an optional message and payload. Each constructor sets the
 * status and some of the other two, leaving the rest null; with no setters, values never change
 * after construction.
 */
package com.talnevel.welriren.global;

public class PosEvent {

    private int status;
    private String msg;
    private Object object;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return object;
    }

    public PosEvent(int status) {

        this.status = status;
    }

    public PosEvent(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public PosEvent(int status, Object object) {
        this.status = status;
        this.object = object;
    }

    public PosEvent(int status, String msg, Object object) {
        this.status = status;
        this.msg = msg;
        this.object = object;
    }
}
