/*
 * Defines the file-read command, code 0xc1 0x08. The request sends a file name, a 4-byte start
 * offset and a 2-byte byte count; the response brings back a 2-byte result code, a 4-byte file
 * length and content bound with maxLength 1024. Each FieldBinding pairs a field with its
 * serializer and width, and the nested ReadFileResultCodeSerializer supplies the table the result
 * code is matched against.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.EnumSerializer;

@TaskBinding(code = {(byte) 0xc1, 0x08}, responseClass = ReadFileRequest.ReadFileResponse.class)
public class ReadFileRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String fileName;
    // fixedLength 4 must agree with Int32Serializer's width, because its deserialize rejects any
    // other len.
    @FieldBinding(description = "", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
    private int offset;
    // Goes out as two bytes through Int16Serializer, matching fixedLength 2.
    @FieldBinding(description = "", index = 2, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int dataLength;

    public ReadFileRequest(String fileName, int offset, int dataLength) {
        this.fileName = fileName;
        this.offset = offset;
        this.dataLength = dataLength;
    }

    @TaskMarker
    public static class ReadFileResponse extends SuccessResult {
        /**
         * The two bytes are matched as one code against ReadFileResultCodeSerializer's table
         * rather than read as a number.
         */
        @FieldBinding(description = "", index = 0, maxLength = 2, fixedLength = 2, serializer = ReadFileResultCodeSerializer.class)
        private ReadFileResult.ReadFileResultCode resultCode;
        @FieldBinding(description = "", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
        private int fileLength;
        /**
         * Has no fixedLength, so ByteArraySerializer copies whatever len it is handed into a new
         * array.
         */
        @FieldBinding(description = "", index = 2, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] fileContent;

        public ReadFileResult.ReadFileResultCode getResultCode() {
            return resultCode;
        }

        public int getFileLength() {
            return fileLength;
        }

        public byte[] getFileContent() {
            return fileContent;
        }
    }

    // Binds ReadFileResultCode to five two-byte codes, passed to EnumSerializer in the order
    // listed.
    public static class ReadFileResultCodeSerializer extends EnumSerializer {

        public ReadFileResultCodeSerializer() {
            super(ReadFileResult.ReadFileResultCode.class, new byte[][]{
                    {0x30, 0x30}, {0x30, 0x32},
                    {0x30, 0x35}, {0x30, 0x36}, {0x30, 0x37}});
        }
    }
}
