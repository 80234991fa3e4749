/*
 * Defines command code 0xc1 0x02, whose request carries a record name and whose response holds a
 * record count. The count arrives as four bytes read through HexIntegerSerializer, which renders
 * them as hex text and parses that text in base 16.
 */
package com.newland.me.protocol.storage;

import com.newland.me.codec.HexIntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {(byte) 0xc1, 0x02}, responseClass = CountRecordsRequest.CountRecordsResponse.class)
public class CountRecordsRequest extends AbstractCommand {
    @FieldBinding(description = "", index = 0, maxLength = 12, serializer = StringSerializer.class)
    private String recordName;

    public CountRecordsRequest(String recordName) {
        this.recordName = recordName;
    }

    @TaskMarker
    public static class CountRecordsResponse extends SuccessResult {
        /**
         * For bytes 00 00 01 02 the hex text is 00000102, giving 258; a first byte of 0x80 or more
         * exceeds int range, so Integer.valueOf throws NumberFormatException.
         */
        @FieldBinding(description = "", index = 0, maxLength = 4, fixedLength = 4, serializer = HexIntegerSerializer.class)
        private int recordCount;

        public int getRecordCount() {
            return recordCount;
        }
    }
}
