/*
 * Builds the request that loads an encrypted working key under a main key index, and declares its
 * reply. The constructor maps the WorkingKeyType to its ordinal and stores both indices and the
 * cipher bytes in the four bound fields. The response gives back a two-character answer code and a
 * check value of up to 8 bytes.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Loads a working key, encrypted under the main key at mkIndex, at wkIndex; the device answers "00" and the key's check value.
 */
@TaskBinding(code = {0x1A, 0x02}, responseClass = LoadWorkingKeyCommand.LoadWorkingKeyResponse.class)
public class LoadWorkingKeyCommand extends AbstractCommand {

    // Ordinal of WorkingKeyType; changing the order of that enum's constants changes what is sent.
    @FieldBinding(name = "工作密钥类型", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyType;

    // mkIndex and wkIndex are separate one-byte fields. For example, mkIndex 1 with wkIndex 3
    // loads the key at working index 3, encrypted under main key 1.
    @FieldBinding(name = "主密钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int mkIndex;

    @FieldBinding(name = "工作密钥索引", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int wkIndex;

    // Ciphertext of up to 24 bytes, the same bound as the key field of the main key commands.
    @FieldBinding(name = "工作密钥密文", index = 3, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] workingKey;

    public LoadWorkingKeyCommand(WorkingKeyType keyType, int mkIndex, int wkIndex, byte[] workingKey) {
        this.keyType = keyType.ordinal();
        this.mkIndex = mkIndex;
        this.wkIndex = wkIndex;
        this.workingKey = workingKey;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class LoadWorkingKeyResponse extends SuccessResult {

        @FieldBinding(name = "应答码", index = 0, maxLength = 2, minLength = 2, serializer = StringSerializer.class)
        private String answerCode;

        @FieldBinding(name = "校验值", index = 1, maxLength = 8, serializer = ByteArraySerializer.class)
        private byte[] checkValue;

        public String getAnswerCode() {
            return answerCode;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }
    }
}
