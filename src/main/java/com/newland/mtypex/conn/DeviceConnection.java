package com.newland.mtypex.conn;

import java.io.IOException;

/**
 * An open link to a device that carries whole frames.
 */
public interface DeviceConnection {

    void write(byte[] frame) throws IOException;

    /**
     * The next whole frame from the device, or null when none came within the time; throws when
     * a frame arrived damaged.
     */
    byte[] read(long timeoutMillis) throws IOException;

    boolean isConnected();

    void close();
}
