/*
 * Immutable message. The one-argument constructor leaves the object null, so receivers must check
 * it before use.
 */
package com.talnevel.baselib.common.event;

/**
 * An app-wide EventBus message: a code that names what happened and an optional object with it.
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
