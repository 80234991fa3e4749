/*
 * Wraps one command APDU for the contactless card and returns the card's response APDU, each up to
 * 512 bytes. The code's first byte is written (byte) 0xE2 because 226 lies above the signed byte
 * range and becomes -30 when cast.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Sends an APDU to the contactless card.
 */
@TaskBinding(code = {(byte) 0xE2, 0x06}, responseClass = ApduCommand.ApduResponse.class)
public class ApduCommand extends AbstractCommand {

    @FieldBinding(name = "APDU", index = 0, maxLength = 512, serializer = ByteArraySerializer.class)
    private byte[] apdu;

    // Stores the array as given, without copying it.
    public ApduCommand(byte[] apdu) {
        this.apdu = apdu;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class ApduResponse extends SuccessResult {

        @FieldBinding(name = "响应APDU", index = 0, maxLength = 512, serializer = ByteArraySerializer.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
