package com.newland.me.protocol.storage;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;
import com.newland.mtypex.serializer.EnumSerializer;

@CommandEntity(code = {(byte) 0xc1, 0x03}, responseClass = StorageWriteRequest.StorageWriteResponse.class)
public class StorageWriteRequest extends CommandRequest {
    @CommandField(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;
    @CommandField(description = "", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] content;

    public StorageWriteRequest(String recordName, byte[] content) {
        this.recordName = recordName;
        this.content = content;
    }

    @ResponseEntity
    public static class StorageWriteResponse extends CommandResponse {
        @CommandField(description = "", index = 0, maxLength = 1, fixedLength = 1, serializer = StorageResultSerializer.class)
        private StorageResult result;

        public StorageResult getResult() {
            return result;
        }
    }

    // 写数据返回结果序列化器
    public static class StorageResultSerializer extends EnumSerializer {

        public StorageResultSerializer() {
            super(StorageResult.class, new byte[][]{{0x00}, {0x01}, {0x02}});
        }
    }
}
