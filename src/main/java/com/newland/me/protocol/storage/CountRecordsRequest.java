package com.newland.me.protocol.storage;

import com.newland.me.codec.HexIntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.CommandEntity;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.ResponseEntity;
import com.newland.mtypex.request.CommandRequest;

@CommandEntity(code = {(byte) 0xc1, 0x02}, responseClass = CountRecordsRequest.CountRecordsResponse.class)
public class CountRecordsRequest extends CommandRequest {
    @CommandField(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;

    public CountRecordsRequest(String recordName) {
        this.recordName = recordName;
    }

    @ResponseEntity
    public static class CountRecordsResponse extends CommandResponse {
        @CommandField(description = "", index = 0, maxLength = 4, fixedLength = 4, serializer = HexIntegerSerializer.class)
        private int recordCount;

        public int getRecordCount() {
            return recordCount;
        }
    }
}
