/*
 * Builds the request that stores a key in the reader for one sector. It sends the key mode, the
 * sector number and the key bytes as binding indexes 0, 1 and 2. The reply has no fields beyond
 * SuccessResult.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RfKeyModeSerializer;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Stores a Mifare key in the reader.
 */
@TaskBinding(code = {(byte) 0xE2, 0x0C}, responseClass = StoreKeyCommand.StoreKeyResponse.class)
public class StoreKeyCommand extends AbstractCommand {

    // Encoded to exactly one byte by RfKeyModeSerializer.
    @FieldBinding(name = "密钥模式", index = 0, maxLength = 1, minLength = 1, serializer = RfKeyModeSerializer.class)
    private RFKeyMode keyMode;

    // One byte through IntegerSerializer.
    @FieldBinding(name = "扇区号", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    // The key bytes, at most 16. The constructor keeps the caller's array as given and does not
    // copy or check it.
    @FieldBinding(name = "密钥", index = 2, maxLength = 16, serializer = ByteArraySerializer.class)
    private byte[] keyData;

    public StoreKeyCommand(RFKeyMode keyMode, int sectorNumber, byte[] keyData) {
        this.keyMode = keyMode;
        this.sectorNumber = sectorNumber;
        this.keyData = keyData;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class StoreKeyResponse extends SuccessResult {
    }
}
