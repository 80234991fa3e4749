/*
 * Builds command 0x1A 0x1B from a key type, algorithm flag, key index, key, random number,
 * platform serial number, signing elements and timeout, in the order of field indices 0 to 7. It
 * decodes a reply that holds an answer code and signature data. The key type goes through
 * PinManageTypeSpec, which maps each PinManageType to a one-byte code, and the other fields use
 * fixed or bounded byte serializers. The only constructor sets every field, so the declared
 * defaults are always overwritten.
 */
package com.newland.me.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.TimeoutSerializer;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.Timeout;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1A, 0x1B},
        responseClass = PinKeyParam.SignatureResult.class)
public class PinKeyParam extends AbstractCommand {
    /**
     * 密钥类型
     */
    @FieldBinding(name = "密钥类型", index = 0, maxLength = 1, fixedLength = 1,
            serializer = PinManageTypeSpec.class)
    private PinManageType pinManageType = PinManageType.MKSK;//0

    /**
     * 加密算法标识
     */
    @FieldBinding(name = "加密算法标识", index = 1, maxLength = 1, fixedLength = 1,
            serializer = ByteSerializer.class)
    private byte encryptAlgorithm = -1;//1

    /**
     * 密钥索引
     */
    @FieldBinding(name = "密钥索引", index = 2, maxLength = 1, fixedLength = 1,
            serializer = IntegerSerializer.class)
    private int keyIndex;//2

    /**
     * 密钥
     */
    @FieldBinding(name = "密钥", index = 3, maxLength = 24,
            serializer = ByteArraySerializer.class)
    private byte[] key;//3

    /**
     * 密钥随机数
     */
    @FieldBinding(name = "随机数", index = 4, maxLength = 8, fixedLength = 8,
            serializer = ByteArraySerializer.class)
    private byte[] random;//4

    /**
     * 平台流水号
     */
    @FieldBinding(name = "平台流水号", index = 5, maxLength = 12, fixedLength = 12,
            serializer = ByteArraySerializer.class)
    private byte[] flowId;//5

    /**
     * 签名关键要素
     */
    @FieldBinding(name = "签名关键要素", index = 6, maxLength = 8, fixedLength = 8,
            serializer = ByteArraySerializer.class)
    private byte[] keyElements;//6

    /**
     * 超时时间
     */
    @FieldBinding(name = "超时时间", index = 7, maxLength = 2, fixedLength = 2,
            serializer = TimeoutSerializer.class)
    private Timeout timeout;


    // Arrays are stored by reference. random and keyElements must be 8 bytes and flowId 12 bytes
    // to match their fixed lengths, while key may be up to 24 bytes.
    public PinKeyParam(PinManageType pinManageType, byte encryptAlgorithm,
                            int keyIndex, byte[] key, byte[] random, byte[] flowId,
                            byte[] keyElements, Timeout timeout) {
        this.pinManageType = pinManageType;
        this.encryptAlgorithm = encryptAlgorithm;
        this.keyIndex = keyIndex;
        this.key = key;
        this.random = random;
        this.flowId = flowId;
        this.keyElements = keyElements;
        this.timeout = timeout;
    }

    @TaskMarker
    public static class SignatureResult extends SuccessResult {
        /**
         * Variable length up to 2048 bytes, bound at index 1 so it comes after the answer code
         * even though it is declared first.
         */
        @FieldBinding(name = "签名数据", index = 1, maxLength = 2048,
                serializer = ByteArraySerializer.class)
        byte[] signatureData;

        /**
         * Two-byte code bound at index 0, the first field of the reply.
         */
        @FieldBinding(name = "电子签名结果应答码", index = 0, maxLength = 2, fixedLength = 2,
                serializer = Int16Serializer.class)
        private int answerCode;

        public byte[] getSignatureData() {
            return signatureData;
        }

        public int getAnswerCode() {
            return answerCode;
        }
    }

    // 密钥类型与指令编码的映射
    public static class PinManageTypeSpec extends EnumSerializer {
        /**
         * Supplies one single-byte code per entry: 0x00, 0x01 and 0x02.
         */
        public PinManageTypeSpec() {
            super(PinManageType.class, new byte[][]{{0x00}, {0x01},{0x02}});
        }
    }
}
