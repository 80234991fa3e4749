/*
 * Lets one thread block until a device event arrives. onEvent stores the event and, under syncObj,
 * sets the received flag and wakes a waiter. The flag is never cleared, so once an event has
 * arrived every later waitForEvent returns at once.
 */
package com.e.callback;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

public class SyncEventListener<T extends DeviceEvent> implements DeviceEventListener<T> {
    private final Object syncObj;
    private T lastEvent;
    private boolean eventReceived;

    public SyncEventListener() {
        this.syncObj = new Object();
        this.eventReceived = false;
    }

    public T getLastEvent() {
        return this.lastEvent;
    }

    @Override
    public void onEvent(final T event, final Handler handler) {
        this.lastEvent = event;
        synchronized(this.syncObj) {
            this.eventReceived = true;
            this.syncObj.notify();
        }
    }

    public void waitForEvent() throws InterruptedException {
        synchronized(this.syncObj) {
            // The flag is checked under the same lock onEvent takes, so an event delivered before
            // this call is not missed.
            if(!this.eventReceived) {
                this.syncObj.wait();
            }

        }
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }
}
