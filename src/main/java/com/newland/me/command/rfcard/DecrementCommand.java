/*
 * Sends a block number and a 4-byte amount to subtract from a value block; the reply carries no
 * fields. It has the same layout as IncrementCommand and differs only in its code and in what the
 * device does with the amount.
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
 * Subtracts from a value block.
 */
@TaskBinding(code = {(byte) 0xE2, 0x0F}, responseClass = DecrementCommand.DecrementResponse.class)
public class DecrementCommand extends AbstractCommand {

    @FieldBinding(name = "块号", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    // Exactly 4 bytes, since minLength and maxLength are both 4. The caller must encode the
    // amount, because no byte order is set here.
    @FieldBinding(name = "减少值", index = 1, maxLength = 4, minLength = 4, serializer = ByteArraySerializer.class)
    private byte[] decrementData;

    public DecrementCommand(int sectorNumber, byte[] decrementData) {
        this.sectorNumber = sectorNumber;
        this.decrementData = decrementData;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class DecrementResponse extends SuccessResult {
    }
}
