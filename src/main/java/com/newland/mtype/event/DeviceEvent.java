package com.newland.mtype.event;

/**
 * Something a device reports to a listener.
 */
public interface DeviceEvent {
}
