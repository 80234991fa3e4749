/*
 * Defines command 0xc1 0x01, which sends a record name followed by five 2-byte integers: a record
 * length, then an offset and a length for each of two search fields. The response declares no
 * fields of its own.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {(byte) 0xc1, 0x01}, responseClass = SetRecordFormatRequest.SetRecordFormatResponse.class)
public class SetRecordFormatRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;
    @FieldBinding(description = "每条记录长度", index = 1, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int recordLength;
    // Every integer here goes through Int16Serializer with fixedLength 2, so the five of them add
    // 10 bytes after the name.
    @FieldBinding(description = "", index = 2, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int params1Offset;
    @FieldBinding(description = "检索字段 1 的长度", index = 3, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int params1Length;
    @FieldBinding(description = "", index = 4, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int params2Offset;
    @FieldBinding(description = "检索字段 2 的长度", index = 5, maxLength = 2, fixedLength = 2, serializer = Int16Serializer.class)
    private int params2Length;

    // Arguments follow the bindings' index order, 0 through 5, and are stored as given.
    public SetRecordFormatRequest(String recordName, int recordLength, int params1Offset, int params1Length,
                                  int params2Offset, int params2Length) {
        this.recordName = recordName;
        this.recordLength = recordLength;
        this.params1Offset = params1Offset;
        this.params1Length = params1Length;
        this.params2Offset = params2Offset;
        this.params2Length = params2Length;
    }

    // Adds no fields to SuccessResult.
    @TaskMarker
    public static class SetRecordFormatResponse extends SuccessResult {
    }
}
