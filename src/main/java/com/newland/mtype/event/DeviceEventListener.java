/*
 * Generic over the event type, so a listener for OpenCardReaderEvent receives that type without
 * casting.
 */
package com.newland.mtype.event;

import android.os.Handler;

/**
 * Receives device events; when getUIHandler gives a handler, events are delivered on it.
 */
public interface DeviceEventListener<T extends DeviceEvent> {

    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
