/*
 * Builds the request that asks the reader for one block by number and carries the block data back
 * in the reply class that TaskBinding names; the request has a single field and the reply has a
 * single field.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Reads a data block.
 */
@TaskBinding(code = {(byte) 0xE2, 0x09}, responseClass = ReadDataBlockCommand.ReadDataBlockResponse.class)
public class ReadDataBlockCommand extends AbstractCommand {

    // The block number, bound as field 0 and sent as exactly one byte (min and max length 1)
    // through IntegerSerializer.
    @FieldBinding(name = "块号", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    public ReadDataBlockCommand(int sectorNumber) {
        this.sectorNumber = sectorNumber;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class ReadDataBlockResponse extends SuccessResult {

        /**
         * At most 16 bytes, with no minimum length set.
         */
        @FieldBinding(name = "块数据", index = 0, maxLength = 16, serializer = ByteArraySerializer.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
