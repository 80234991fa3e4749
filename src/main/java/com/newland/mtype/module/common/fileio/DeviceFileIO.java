/*
 * Manages device files by path: existence checks, delete, rename, closing by name, and opening a
 * file either as a FileChannel or as a DeviceFileDirector. Total and used space are reported as
 * ints.
 */
package com.newland.mtype.module.common.fileio;

import com.newland.mtype.Module;
import java.nio.channels.FileChannel;

/**
 * Files on the device.
 */
public interface DeviceFileIO extends Module {

    void close(String filename);

    void delete(String filepath);

    boolean exists(String filepath);

    FileChannel open(String filepath);

    DeviceFileDirector openDirect(String direct);

    void rename(String oldName, String newName);

    int totalSpace();

    int usedSpace();
}
