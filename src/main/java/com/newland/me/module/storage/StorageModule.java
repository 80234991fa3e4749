/*
 * Maps the Storage interface onto device commands: each record or file operation builds a protocol
 * request from its arguments, hands it to the inherited send, and turns the typed response into
 * the interface's return value. Record methods (add, fetch, count, update and format) work on
 * named record files, while readFile and writeFile work on byte ranges at an offset. The module
 * reports itself as the standard COMMON_STORAGE module with no extended type. readFile, writeFile
 * and initializeRecord turn a null response or a thrown exception into a failure result; the other
 * operations read the response directly.
 */
package com.newland.me.module.storage;

import com.newland.me.protocol.storage.CountRecordsRequest;
import com.newland.me.protocol.storage.ReadFileRequest;
import com.newland.me.protocol.storage.SearchRecordRequest;
import com.newland.me.protocol.storage.SetRecordFormatRequest;
import com.newland.me.protocol.storage.StorageWriteRequest;
import com.newland.me.protocol.storage.WriteFileRequest;
import com.newland.me.protocol.storage.WriteRecordRequest;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

public class StorageModule extends AbstractModule implements Storage {

    private Logger logger = LoggerFactory.getLogger(StorageModule.class);

    public StorageModule(AbstractDevice dev) {
        super(dev);
    }

    /**
     * Sends the file name and record bytes as one StorageWriteRequest and returns the device's
     * StorageResult unchanged.
     */
    @Override
    public StorageResult addRecord(String fileName, byte[] dataBuf) {
        StorageWriteRequest.StorageWriteResponse response;
        response = send(new StorageWriteRequest(fileName, dataBuf));
        return response.getResult();

    }

    /**
     * recordNo, keyDelim and keyField are passed straight into a SearchRecordRequest, and the
     * record bytes from the response are returned as they are.
     */
    @Override
    public byte[] fetchRecord(String fileName, int recordNo,
                              String keyDelim, String keyField) {
        SearchRecordRequest.SearchRecordResponse response;
        response = send(new SearchRecordRequest(fileName, recordNo,
                keyDelim, keyField));
        return response.getContent();
    }

    /**
     * Returns the record count the device reports for fileName, with no local adjustment.
     */
    @Override
    public int fetchRecordCount(String fileName) {
        CountRecordsRequest.CountRecordsResponse response;
        response = send(new CountRecordsRequest(fileName));
        return response.getRecordCount();
    }

    /**
     * null means there is no extended type; isStandardModule returns true and
     * getStandardModuleType supplies COMMON_STORAGE instead.
     */
    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_STORAGE;
    }



    /**
     * true only means the SetRecordFormatRequest went out without an exception, because the
     * response is never inspected.
     */
    @Override
    public boolean initializeRecord(String fileName, int maxNum, int reLen,
                                    int primaryNum, int primaryLen, int character) {
        // Any failure while sending the format command is reported as false.
        try {
            send(new SetRecordFormatRequest(fileName, maxNum, reLen,
                    primaryNum, primaryLen, character));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ReadFileResult readFile(final String fileName, int offset, int bufLen) {
        ReadFileRequest.ReadFileResponse response;
        response = send(new ReadFileRequest(fileName, offset, bufLen));
        if (response != null) {
            // A non-null response is copied field by field: result code, file length and content.
            return new ReadFileResult(response.getResultCode(), response.getFileLength(), response.getFileContent());
        } else {
            // A null response becomes CMD_READFILE_FAILED with file length -1 and null content, so
            // callers should check the code before using the content.
            return new ReadFileResult(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED, -1, null);
        }
    }

    @Override
    public StorageResult updateRecord(String fileName, int recordNo,
                                      String fieldDelim, String keyField, byte[] dataBuff) {
        WriteRecordRequest.WriteRecordResponse response;
        response = send(new WriteRecordRequest(fileName, recordNo,
                fieldDelim, keyField, dataBuff));
        return response.getResult();
    }

    /**
     * Writes bufData into fileName starting at offset; only a result code comes back, with no
     * length or data.
     */
    @Override
    public WriteFileResult writeFile(final String fileName, int offset, byte[] bufData) {
        WriteFileRequest.WriteFileResponse response;
        response = send(new WriteFileRequest(fileName, offset, bufData));
        if (response != null) {
            return new WriteFileResult(response.getResultCode());
        } else {
            // A null response is reported as CMD_WRITE_FAILED.
            return new WriteFileResult(WriteFileResult.WriteFileResultCode.CMD_WRITE_FAILED);
        }
    }

}
