/*
 * Builds the request that writes one block, with the block number first and the block data second;
 * the reply has no fields beyond SuccessResult.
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
 * Writes a data block.
 */
@TaskBinding(code = {(byte) 0xE2, 0x0A}, responseClass = WriteDataBlockCommand.WriteDataBlockResponse.class)
public class WriteDataBlockCommand extends AbstractCommand {

    // One byte through IntegerSerializer, bound the same way as the block number in
    // ReadDataBlockCommand.
    @FieldBinding(name = "块号", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    // At most 16 bytes. The array is kept by reference, so later changes by the caller show in
    // this field.
    @FieldBinding(name = "块数据", index = 1, maxLength = 16, serializer = ByteArraySerializer.class)
    private byte[] writeData;

    public WriteDataBlockCommand(int sectorNumber, byte[] writeData) {
        this.sectorNumber = sectorNumber;
        this.writeData = writeData;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class WriteDataBlockResponse extends SuccessResult {
    }
}
