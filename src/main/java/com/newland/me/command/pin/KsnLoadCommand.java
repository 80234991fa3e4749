/*
 * Request for command code 1A 06, which sends a DUKPT initial key with its starting KSN. It sends
 * the key type, master key index, KSN, check value, source key index and key data in that field
 * order. The constructor stores its arguments unchanged apart from taking the key type's ordinal.
 * KsnLoadResponse holds a two-character answer code and a check value, and getKsnLoadResult judges
 * success by the answer code alone.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Loads a DUKPT initial key and KSN.
 */
@TaskBinding(code = {0x1A, 0x06}, responseClass = KsnLoadCommand.KsnLoadResponse.class)
public class KsnLoadCommand extends AbstractCommand {

    @FieldBinding(name = "密钥类型", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyType;

    @FieldBinding(name = "主密钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int mkIndex;

    // At most 10 bytes, the usual KSN size.
    @FieldBinding(name = "初始KSN", index = 2, maxLength = 10, serializer = ByteArraySerializer.class)
    private byte[] beginKsn;

    @FieldBinding(name = "校验值", index = 3, maxLength = 8, serializer = ByteArraySerializer.class)
    private byte[] kcv;

    @FieldBinding(name = "原密钥索引", index = 4, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int orgIndex;

    // At most 24 bytes of key data.
    @FieldBinding(name = "初始密钥", index = 5, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] orgKeyData;

    public KsnLoadCommand(KSNKeyType keyType, int mkIndex, byte[] beginKsn, byte[] kcv, int orgIndex, byte[] orgKeyData) {
        // The KSNKeyType ordinal is the wire code; a null key type throws NullPointerException.
        this.keyType = keyType.ordinal();
        this.mkIndex = mkIndex;
        // The arrays are kept by reference, not copied, so later changes by the caller reach the
        // request.
        this.beginKsn = beginKsn;
        this.kcv = kcv;
        this.orgIndex = orgIndex;
        this.orgKeyData = orgKeyData;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class KsnLoadResponse extends SuccessResult {

        /**
         * Exactly two characters, compared against "00" below.
         */
        @FieldBinding(name = "应答码", index = 0, maxLength = 2, minLength = 2, serializer = StringSerializer.class)
        private String answerCode;

        @FieldBinding(name = "校验值", index = 1, maxLength = 8, serializer = ByteArraySerializer.class)
        private byte[] checkValue;

        public String getAnswerCode() {
            return answerCode;
        }

        public KSNLoadResult getKsnLoadResult() {
            // Only "00" counts as success; any other code, or null, gives a failed result, and the
            // check value is passed through either way.
            return new KSNLoadResult("00".equals(answerCode), checkValue);
        }
    }
}
