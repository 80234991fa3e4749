/*
 * Sends the customer serial number as GBK bytes under code F1 09; the reply has no fields beyond
 * SuccessResult.
 */
package com.newland.me.command.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import java.nio.charset.Charset;

/**
 * Sets the customer serial number (CSN).
 */
@TaskBinding(code = {(byte) 0xF1, 0x09}, responseClass = SetCsnCommand.SetCsnResponse.class)
public class SetCsnCommand extends AbstractCommand {

    @FieldBinding(name = "客户序列号", index = 0, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] csn;

    // A 10-character ASCII serial becomes 10 bytes, while Chinese text takes two bytes per
    // character against the 64-byte bound. A null csn throws NullPointerException.
    public SetCsnCommand(String csn) {
        this.csn = csn.getBytes(Charset.forName("GBK"));
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class SetCsnResponse extends SuccessResult {
    }
}
