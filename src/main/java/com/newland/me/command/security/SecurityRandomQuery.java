/*
 * Sends the random-number request, which has no fields of its own, and reads up to 64 bytes of
 * random data back into the reply.
 */
package com.newland.me.command.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Asks the device for a random number.
 */
@TaskBinding(code = {(byte) 0xF1, 0x08}, responseClass = SecurityRandomQuery.SecurityRandomResponse.class)
public class SecurityRandomQuery extends AbstractCommand {

    /**
     * The reply.
     */
    @TaskMarker
    public static class SecurityRandomResponse extends SuccessResult {

        /**
         * At most 64 bytes; no minimum length is set.
         */
        @FieldBinding(name = "随机数", index = 0, maxLength = 64, serializer = ByteArraySerializer.class)
        private byte[] random;

        public byte[] getRandom() {
            return random;
        }
    }
}
