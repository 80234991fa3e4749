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

@TaskBinding(value = {0x1A, 0x1B},
        responseParamBinding = PinKeyParam.SignatureResult.class)
public class PinKeyParam extends AbstractCommand {
    /**
     * 密钥类型
     */
    @FieldBinding(value = "密钥类型", order = 0, maxLen = 1, len = 1,
            serializer = PinManageTypeSpec.class)
    private PinManageType pinManageType = PinManageType.MKSK;//0

    /**
     * 加密算法标识
     */
    @FieldBinding(value = "加密算法标识", order = 1, maxLen = 1, len = 1,
            serializer = ByteSerializer.class)
    private byte encryptAlgorithm = -1;//1

    /**
     * 密钥索引
     */
    @FieldBinding(value = "密钥索引", order = 2, maxLen = 1, len = 1,
            serializer = IntegerSerializer.class)
    private int keyIndex;//2

    /**
     * 密钥
     */
    @FieldBinding(value = "密钥", order = 3, maxLen = 24,
            serializer = ByteArraySerializer.class)
    private byte[] key;//3

    /**
     * 密钥随机数
     */
    @FieldBinding(value = "随机数", order = 4, maxLen = 8, len = 8,
            serializer = ByteArraySerializer.class)
    private byte[] random;//4

    /**
     * 平台流水号
     */
    @FieldBinding(value = "平台流水号", order = 5, maxLen = 12, len = 12,
            serializer = ByteArraySerializer.class)
    private byte[] flowId;//5

    /**
     * 签名关键要素
     */
    @FieldBinding(value = "签名关键要素", order = 6, maxLen = 8, len = 8,
            serializer = ByteArraySerializer.class)
    private byte[] keyElements;//6

    /**
     * 超时时间
     */
    @FieldBinding(value = "超时时间", order = 7, maxLen = 2, len = 2,
            serializer = TimeoutSerializer.class)
    private Timeout timeout;


    // Arrays are stored by reference, so changes the caller makes before the command is encoded
    // show up in what is sent.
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
         * Order 1 is decoded after the 2-byte answer code at order 0, regardless of declaration
         * order; field order in the source does not matter.
         */
        @FieldBinding(value = "签名数据", order = 1, maxLen = 2048,
                serializer = ByteArraySerializer.class)
        byte[] signatureData;

        @FieldBinding(value = "电子签名结果应答码", order = 0, maxLen = 2, len = 2,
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
        public PinManageTypeSpec() {
            // Byte codes follow the declaration order of PinManageType constants: first → 0x00,
            // second → 0x01, third → 0x02.
            super(PinManageType.class, new byte[][]{{0x00}, {0x01},{0x02}});
        }
    }
}
