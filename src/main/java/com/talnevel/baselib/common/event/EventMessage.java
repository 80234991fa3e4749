package com.talnevel.baselib.common.event;

/**
 * An EventBus message: a code that names what happened, with an optional payload.
 */
public class EventMessage {
    private final int code;
    private final Object object;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }
}
