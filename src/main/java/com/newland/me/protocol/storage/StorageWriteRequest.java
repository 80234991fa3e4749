/*
 * Defines command 0xc1 0x03, which writes content bound with maxLength 1024 under a record name
 * and gets back a one-byte StorageResult. The nested StorageResultSerializer maps that byte
 * through three codes, 0x00 to 0x02, and WriteRecordRequest's response binds the same serializer.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.EnumSerializer;

@TaskBinding(code = {(byte) 0xc1, 0x03}, responseClass = StorageWriteRequest.StorageWriteResponse.class)
public class StorageWriteRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;
    // ByteArraySerializer returns this array itself rather than a copy.
    @FieldBinding(description = "", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] content;

    public StorageWriteRequest(String recordName, byte[] content) {
        this.recordName = recordName;
        this.content = content;
    }

    @TaskMarker
    public static class StorageWriteResponse extends SuccessResult {
        /**
         * One byte, matched against StorageResultSerializer's codes.
         */
        @FieldBinding(description = "", index = 0, maxLength = 1, fixedLength = 1, serializer = StorageResultSerializer.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }

    // 写数据返回结果序列化器
    public static class StorageResultSerializer extends EnumSerializer {

        /**
         * Three single-byte codes for StorageResult; because WriteRecordRequest's response binds
         * this same class, both responses decode the result byte alike.
         */
        public StorageResultSerializer() {
            super(StorageResult.class, new byte[][]{{0x00}, {0x01}, {0x02}});
        }
    }
}
