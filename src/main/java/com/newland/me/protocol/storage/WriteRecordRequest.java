/*
 * Defines command 0xc1 0x04, which writes one record: a record name, a 4-byte record number, two
 * search texts and content bound with maxLength 1024, in binding index order 0 to 4. The response
 * is a single StorageResult byte decoded with StorageWriteRequest's serializer.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {(byte) 0xc1, 0x04}, responseClass = WriteRecordRequest.WriteRecordResponse.class)
public class WriteRecordRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;

    // Four bytes through Int32Serializer, matching fixedLength 4.
    @FieldBinding(description = "", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
    private int recordNo;
    // Both search texts are GBK-encoded by StringSerializer, each bound with maxLength 32.
    @FieldBinding(description = "", index = 2, maxLength = 32, serializer = StringSerializer.class)
    private String params1;
    @FieldBinding(description = "", index = 3, maxLength = 32, serializer = StringSerializer.class)
    private String params2;
    @FieldBinding(description = "", index = 4, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] content;

    // Keeps the caller's content array itself; ByteArraySerializer later returns it without
    // copying.
    public WriteRecordRequest(String recordName, int recordNo, String params1, String params2, byte[] content) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;
        this.content = content;
    }

    @TaskMarker
    public static class WriteRecordResponse extends SuccessResult {
        /**
         * Reuses StorageWriteRequest.StorageResultSerializer, so codes 0x00 to 0x02 decode here
         * exactly as they do for StorageWriteResponse.
         */
        @FieldBinding(description = "", index = 0, maxLength = 1, fixedLength = 1, serializer = StorageWriteRequest.StorageResultSerializer.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }
}
