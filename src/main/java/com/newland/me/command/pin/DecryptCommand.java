/*
 * Request for command code 1A 05. It carries the key index, an optional key body, the mode, an IV
 * and the data, in that field order. DecryptResponse returns the output bytes. EncryptCommand uses
 * the same layout under 1A 04, so changes to one usually apply to both.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Decrypts data with a data working key.
 */
@TaskBinding(code = {0x1A, 0x05}, responseClass = DecryptCommand.DecryptResponse.class)
public class DecryptCommand extends AbstractCommand {

    @FieldBinding(name = "密钥索引", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    // At most 24 bytes; empty when the stored key at keyIndex is meant.
    @FieldBinding(name = "工作密钥", index = 1, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    @FieldBinding(name = "加密模式", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int mode;

    @FieldBinding(name = "初始向量", index = 3, maxLength = 8, serializer = ByteArraySerializer.class)
    private byte[] iv;

    @FieldBinding(name = "数据", index = 4, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] data;

    // wk and encryptType must not be null; each is dereferenced right away.
    public DecryptCommand(WorkingKey wk, EncryptType encryptType, byte[] iv, byte[] data) {
        this.keyIndex = wk.getIndex();
        // When isUsingOutWK is false an empty array is sent in place of a key body, which leaves
        // keyIndex as the only key reference.
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        // The EncryptType ordinal is the wire code, so reordering that enum changes what the
        // device receives.
        this.mode = encryptType.ordinal();
        // iv and data are kept by reference, not copied; their bindings allow at most 8 and 1024
        // bytes.
        this.iv = iv;
        this.data = data;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class DecryptResponse extends SuccessResult {

        /**
         * Up to 1024 bytes, matching the size limit on the input data.
         */
        @FieldBinding(name = "结果", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] result;

        public byte[] getResult() {
            return result;
        }
    }
}
