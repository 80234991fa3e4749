/*
 * Selects a stored key for the next Mifare authentication by sending its mode and index; the reply
 * has no fields. It is meant to precede AuthenticateByLoadedKeyCommand, which carries no key of
 * its own.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RfKeyModeSerializer;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Loads a stored Mifare key for the next authentication.
 */
@TaskBinding(code = {(byte) 0xE2, 0x07}, responseClass = LoadKeyCommand.LoadKeyResponse.class)
public class LoadKeyCommand extends AbstractCommand {

    // Written by RfKeyModeSerializer, the same serializer the authentication commands use for
    // their mode.
    @FieldBinding(name = "密钥模式", index = 0, maxLength = 1, minLength = 1, serializer = RfKeyModeSerializer.class)
    private RFKeyMode keyMode;

    // One-byte index of the stored key.
    @FieldBinding(name = "密钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    public LoadKeyCommand(RFKeyMode keyMode, int keyIndex) {
        this.keyMode = keyMode;
        this.keyIndex = keyIndex;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class LoadKeyResponse extends SuccessResult {
    }
}
