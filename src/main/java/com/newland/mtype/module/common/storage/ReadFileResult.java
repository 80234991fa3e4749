/*
 * The immutable answer to a device file read. It pairs a ReadFileResultCode with the reported file
 * length and the bytes read. The content array is kept by reference, and the code, length and
 * content are all set once at construction.
 */
package com.newland.mtype.module.common.storage;

/**
 * The answer to a file read: its code, the file length and the bytes read.
 */
public class ReadFileResult {

    /** Answer codes of a file read. */
    public enum ReadFileResultCode {
        SUCCESS, CMD_READFILE_FAILED, FILE_NOT_FOUND, OFFSET_ERROR
    }

    private final ReadFileResultCode resultCode;
    private final int fileLength;
    private final byte[] content;

    public ReadFileResult(ReadFileResultCode resultCode, int fileLength, byte[] content) {
        this.resultCode = resultCode;
        this.fileLength = fileLength;
        this.content = content;
    }

    public ReadFileResultCode getResultCode() {
        return resultCode;
    }

    public int getFileLength() {
        return fileLength;
    }

    public byte[] getContent() {
        return content;
    }
}
