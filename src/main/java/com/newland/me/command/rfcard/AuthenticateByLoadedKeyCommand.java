/*
 * Builds a sector authentication that sends no key, only the mode, UID and sector number. It
 * therefore depends on a key selected beforehand with LoadKeyCommand. Its fields match the first
 * three of AuthenticateByExtendKeyCommand in index, length and serializer, and its reply has no
 * fields.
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
 * Authenticates a sector with the loaded key.
 */
@TaskBinding(code = {(byte) 0xE2, 0x08}, responseClass = AuthenticateByLoadedKeyCommand.AuthenticateResponse.class)
public class AuthenticateByLoadedKeyCommand extends AbstractCommand {

    @FieldBinding(name = "认证模式", index = 0, maxLength = 1, minLength = 1, serializer = RfKeyModeSerializer.class)
    private RFKeyMode authMode;

    @FieldBinding(name = "卡UID", index = 1, maxLength = 16, serializer = ByteArraySerializer.class)
    private byte[] uid;

    // Declared one byte long.
    @FieldBinding(name = "扇区号", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int sectorNumber;

    // Keeps its arguments as given; authMode stays an enum for RfKeyModeSerializer to convert.
    public AuthenticateByLoadedKeyCommand(RFKeyMode authMode, byte[] uid, int sectorNumber) {
        this.authMode = authMode;
        this.uid = uid;
        this.sectorNumber = sectorNumber;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class AuthenticateResponse extends SuccessResult {
    }
}
