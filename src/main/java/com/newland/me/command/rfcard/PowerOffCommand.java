/*
 * Sends one slot number to power off the contactless card there; the reply has no fields.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Powers off the contactless card.
 */
@TaskBinding(code = {(byte) 0xE2, 0x02}, responseClass = PowerOffCommand.PowerOffResponse.class)
public class PowerOffCommand extends AbstractCommand {

    // Declared one byte long, like slotNo in PowerOnCommand.
    @FieldBinding(name = "卡槽号", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int cardSlot;

    public PowerOffCommand(int cardSlot) {
        this.cardSlot = cardSlot;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class PowerOffResponse extends SuccessResult {
    }
}
