/*
 * Sends one card type tag of up to 16 bytes to select a card. The reply has no fields, so only its
 * arrival signals success.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Selects a card by its type tag.
 */
@TaskBinding(code = {(byte) 0xE2, 0x05}, responseClass = ChooseCardCommand.ChooseCardResponse.class)
public class ChooseCardCommand extends AbstractCommand {

    @FieldBinding(name = "卡类型标识", index = 0, maxLength = 16, serializer = ByteArraySerializer.class)
    private byte[] cardTypeTag;

    // Kept by reference; no minimum length is declared for the tag.
    public ChooseCardCommand(byte[] cardTypeTag) {
        this.cardTypeTag = cardTypeTag;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class ChooseCardResponse extends SuccessResult {
    }
}
