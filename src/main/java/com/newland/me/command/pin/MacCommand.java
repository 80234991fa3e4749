/*
 * Builds a MAC request and declares its reply. All three constructors end in the five-argument
 * one. It turns the block position, algorithm and key management type into ordinals, and takes
 * from the WorkingKey its index and, for a key supplied from outside, its bytes. Data longer than
 * the 1024 bytes one data field allows goes in a sequence of commands: FIRST_BLOCK, any
 * NEXT_BLOCKs, then LAST_BLOCK. The reply carries an 8-byte MAC and a KSN of up to 10 bytes.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Computes a MAC over data with a MAC working key; data over 1024 bytes goes in blocks (first, next, last).
 */
@TaskBinding(code = {0x1A, 0x03}, responseClass = MacCommand.MacResponse.class)
public class MacCommand extends AbstractCommand {

    // Ordinal of BlockType: 0 ONLY_BLOCK, 1 FIRST_BLOCK, 2 NEXT_BLOCK, 3 LAST_BLOCK.
    @FieldBinding(name = "分包标识", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int blockType;

    @FieldBinding(name = "MAC算法", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int algorithm;

    @FieldBinding(name = "密钥管理方式", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int manageType;

    @FieldBinding(name = "密钥索引", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    @FieldBinding(name = "工作密钥", index = 4, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    // At most 1024 bytes per command. For 2500 bytes of data, send 1024 with FIRST_BLOCK, 1024
    // with NEXT_BLOCK, then 452 with LAST_BLOCK.
    @FieldBinding(name = "MAC数据", index = 5, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] data;

    /** Where a part of the data stands when the data goes in several commands. */
    public enum BlockType {
        /**
         * The ordinal is what gets sent, so inserting or reordering constants changes the numbers
         * of the existing ones.
         */
        ONLY_BLOCK, FIRST_BLOCK, NEXT_BLOCK, LAST_BLOCK
    }

    public MacCommand(MacAlgorithm alg, WorkingKey wk, byte[] data) {
        // Single block, with key management fixed to MKSK.
        this(BlockType.ONLY_BLOCK, alg, PinManageType.MKSK, wk, data);
    }

    public MacCommand(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data) {
        this(BlockType.ONLY_BLOCK, alg, usedType, wk, data);
    }

    public MacCommand(BlockType blockType, MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data) {
        this.blockType = blockType.ordinal();
        this.algorithm = alg.ordinal();
        this.manageType = usedType.ordinal();
        this.keyIndex = wk.getIndex();
        // When the key is not supplied from outside, an empty array goes in, and keyIndex is the
        // only key information in the request.
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        this.data = data;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class MacResponse extends SuccessResult {

        /**
         * Exactly 8 bytes, since both length bounds are 8.
         */
        @FieldBinding(name = "MAC", index = 0, maxLength = 8, minLength = 8, serializer = ByteArraySerializer.class)
        private byte[] mac;

        @FieldBinding(name = "KSN", index = 1, maxLength = 10, serializer = ByteArraySerializer.class)
        private byte[] ksn;

        public byte[] getMac() {
            return mac;
        }

        public byte[] getKsn() {
            return ksn;
        }
    }
}
