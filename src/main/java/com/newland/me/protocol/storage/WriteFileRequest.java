/*
 * Defines command 0xc1 0x07, which writes content at a 4-byte offset inside a named file and
 * receives a 2-byte result code. The nested WriteFileResultCodeSerializer supplies the table that
 * code is matched against.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.EnumSerializer;

@TaskBinding(code = {(byte) 0xc1, 0x07}, responseClass = WriteFileRequest.WriteFileResponse.class)
public class WriteFileRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String fileName;
    // fixedLength 4 pairs with Int32Serializer, whose packed output is exactly four bytes.
    @FieldBinding(description = "", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
    private int offset;
    // Bound with maxLength 1024 and no fixedLength; ByteArraySerializer hands this array on
    // without copying.
    @FieldBinding(description = "", index = 2, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] content;

    // Arguments map to binding indexes 0, 1 and 2 in that order.
    public WriteFileRequest(String fileName, int offset, byte[] content) {
        this.fileName = fileName;
        this.offset = offset;
        this.content = content;
    }

    @TaskMarker
    public static class WriteFileResponse extends SuccessResult {
        /**
         * Two bytes matched as a unit against WriteFileResultCodeSerializer's table.
         */
        @FieldBinding(description = "", index = 0, maxLength = 2, fixedLength = 2, serializer = WriteFileResultCodeSerializer.class)
        private WriteFileResult.WriteFileResultCode resultCode;

        public WriteFileResult.WriteFileResultCode getResultCode() {
            return resultCode;
        }
    }

    // Five two-byte codes for WriteFileResultCode; the first two rows equal those in
    // ReadFileRequest's table, while the other three differ.
    public static class WriteFileResultCodeSerializer extends EnumSerializer {

        public WriteFileResultCodeSerializer() {
            super(WriteFileResult.WriteFileResultCode.class, new byte[][]{
                    {0x30, 0x30}, {0x30, 0x32},
                    {0x30, 0x33}, {0x30, 0x34}, {0x30, 0x35}});
        }
    }
}
