package com.newland.mtype.module.common.storage;

import com.newland.mtype.Module;

/**
 * Record and file storage on the device.
 */
public interface Storage extends Module {

    StorageResult addRecord(String fileName, byte[] dataBuf);

    byte[] fetchRecord(String fileName, int recordNo, String keyDelim, String keyField);

    int fetchRecordCount(String fileName);

    boolean initializeRecord(String fileName, int maxNum, int reLen, int primaryNum, int primaryLen, int character);

    ReadFileResult readFile(String fileName, int offset, int bufLen);

    StorageResult updateRecord(String fileName, int recordNo, String fieldDelim, String keyField, byte[] dataBuff);

    WriteFileResult writeFile(String fileName, int offset, byte[] bufData);
}
