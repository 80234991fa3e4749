package com.newland.me.protocol.storage;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xc1, 0x05}, responseClass = SearchRecordRequest.SearchRecordResponse.class)
public class SearchRecordRequest extends CommandRequest {
    @CommandField(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;

    @CommandField(description = "", index = 1, maxLength = 4, fixedLength = 4, serializer = Int32Serializer.class)
    private int recordNo;
    @CommandField(description = "", index = 2, maxLength = 32, serializer = StringSerializer.class)
    private String params1;
    @CommandField(description = "", index = 3, maxLength = 32, serializer = StringSerializer.class)
    private String params2;

    public SearchRecordRequest(String recordName, int recordNo, String params1, String params2) {
        this.recordName = recordName;
        this.recordNo = recordNo;
        this.params1 = params1;
        this.params2 = params2;
    }

    @ResponseEntity
    public static class SearchRecordResponse extends CommandResponse {
        @CommandField(description = "", index = 4, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] content;

        public byte[] getContent() {
            return content;
        }
    }

}
