/*
 * A handle to one open device file. It gives the file's handler number, name, length and a
 * settable position, plus byte-array read and write, and close.
 */
package com.newland.mtype.module.common.fileio;

/**
 * One open file on the device.
 */
public interface DeviceFileDirector {

    void close();

    int getHandler();

    String getName();

    int getPos();

    int length();

    int read(byte[] buffer);

    void setPos(int pos);

    void write(byte[] buffer);
}
