/*
 * Sends a request with no fields, built by the implicit no-argument constructor, and reads back
 * one serial number of up to 16 bytes. That is the same 16-byte bound the authentication commands
 * declare for the UID they send, so the returned bytes fit there.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Runs anticollision and gives the card serial number.
 */
@TaskBinding(code = {(byte) 0xE2, 0x0D}, responseClass = PreventConflictCommand.PreventConflictResponse.class)
public class PreventConflictCommand extends AbstractCommand {

    /**
     * The reply.
     */
    @TaskMarker
    public static class PreventConflictResponse extends SuccessResult {

        @FieldBinding(name = "卡序列号", index = 0, maxLength = 16, serializer = ByteArraySerializer.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }
}
