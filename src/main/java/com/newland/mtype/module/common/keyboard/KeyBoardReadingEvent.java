/*
 * Reports how a prompted keypad read ended, typed by the kind of value read. Only the value
 * constructor sets input. Events built with no argument or with a Throwable therefore return null
 * from getInput.
 */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * The end of a keypad input: the value typed, a cancel, or a failure.
 */
public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent {

    private T input;

    public KeyBoardReadingEvent() {
        super();
    }

    public KeyBoardReadingEvent(Throwable e) {
        super(e);
    }

    public KeyBoardReadingEvent(T input) {
        super(true);
        this.input = input;
    }

    public T getInput() {
        return input;
    }
}
