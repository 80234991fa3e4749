/*
 * Sends a second customer serial number as GBK bytes under code F1 0A; the reply has no fields
 * beyond SuccessResult.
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
 * Sets the second customer serial number.
 */
@TaskBinding(code = {(byte) 0xF1, 0x0A}, responseClass = SetCsn2Command.SetCsn2Response.class)
public class SetCsn2Command extends AbstractCommand {

    @FieldBinding(name = "客户序列号", index = 0, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] csn;

    // Encodes with GBK, where ASCII characters take one byte and Chinese characters two, so the
    // 64-byte bound fits 64 digits or 32 Chinese characters. A null csn throws
    // NullPointerException.
    public SetCsn2Command(String csn) {
        this.csn = csn.getBytes(Charset.forName("GBK"));
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class SetCsn2Response extends SuccessResult {
    }
}
