/*
 * Describes a main key load as annotated fields. The constructor turns its arguments into four
 * request fields, and the nested response class receives two reply fields. Each field's
 * FieldBinding gives its index, its allowed length and the serializer that converts it, so no
 * method here writes bytes itself. The TaskBinding code pair ties this request to
 * LoadMainKeyResponse.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Loads a main key at an index; the device answers "00" and the key's check value.
 */
@TaskBinding(code = {0x1A, 0x01}, responseClass = LoadMainKeyCommand.LoadMainKeyResponse.class)
public class LoadMainKeyCommand extends AbstractCommand {

    // Holds the ordinal of the KekUsingType argument, so reordering that enum's constants changes
    // the number sent for the same constant.
    @FieldBinding(name = "密钥加密方式", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int usingType;

    @FieldBinding(name = "主密钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int mkIndex;

    // Up to 24 bytes with no lower bound; the constructor keeps the caller's array as given, and
    // the bound is declared only in the annotation.
    @FieldBinding(name = "主密钥", index = 2, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] mainKey;

    // Zero when the three-argument constructor is used.
    @FieldBinding(name = "校验方式", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int checkType;

    public LoadMainKeyCommand(KekUsingType usingType, int mkIndex, byte[] mainKey) {
        // Delegates with checkType 0, so both constructors fill every field.
        this(usingType, mkIndex, mainKey, 0);
    }

    public LoadMainKeyCommand(KekUsingType usingType, int mkIndex, byte[] mainKey, int checkType) {
        this.usingType = usingType.ordinal();
        this.mkIndex = mkIndex;
        this.mainKey = mainKey;
        this.checkType = checkType;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class LoadMainKeyResponse extends SuccessResult {

        @FieldBinding(name = "应答码", index = 0, maxLength = 2, minLength = 2, serializer = StringSerializer.class)
        private String answerCode;

        /**
         * At most 8 bytes and no minimum, so a shorter or empty check value fits the binding.
         */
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
