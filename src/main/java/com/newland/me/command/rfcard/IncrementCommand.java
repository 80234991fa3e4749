/*
 * Sends a block number and a 4-byte amount to add to a value block, with an empty reply. Only the
 * second code byte and the name of the amount field differ from DecrementCommand.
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
 * Adds to a value block.
 */
@TaskBinding(code = {(byte) 0xE2, 0x0E}, responseClass = IncrementCommand.IncrementResponse.class)
public class IncrementCommand extends AbstractCommand {

    @FieldBinding(name = "块号", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    // Exactly 4 bytes. The constructor takes the bytes ready-made, so the caller decides their
    // order.
    @FieldBinding(name = "增加值", index = 1, maxLength = 4, minLength = 4, serializer = ByteArraySerializer.class)
    private byte[] incrementData;

    public IncrementCommand(int sectorNumber, byte[] incrementData) {
        this.sectorNumber = sectorNumber;
        this.incrementData = incrementData;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class IncrementResponse extends SuccessResult {
    }
}
