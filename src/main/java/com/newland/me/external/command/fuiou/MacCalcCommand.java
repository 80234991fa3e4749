/*
 * Builds a MAC request from an algorithm, a working key, the data and a multi-application
 * parameter block, and reads the result through MacCommand.MacResponse. The constructor flattens
 * the enum and the key object into numbers and bytes, so this class keeps no WorkingKey itself.
 */
package com.newland.me.external.command.fuiou;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.command.pin.MacCommand;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.TaskBinding;

/**
 * The ME31's MAC over data for several applications, each named by a TLV of its data lengths;
 * the reply is a MacCommand.MacResponse.
 */
@TaskBinding(code = {(byte) 0xF3, 0x02}, responseClass = MacCommand.MacResponse.class)
public class MacCalcCommand extends AbstractCommand {

    @FieldBinding(name = "MAC算法", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int algorithm;

    @FieldBinding(name = "密钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    @FieldBinding(name = "工作密钥", index = 2, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    // Up to 1024 bytes, kept as the caller's array.
    @FieldBinding(name = "MAC数据", index = 3, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] macData;

    // Up to 256 bytes, passed on as the caller built them.
    @FieldBinding(name = "多应用参数", index = 4, maxLength = 256, serializer = ByteArraySerializer.class)
    private byte[] multiApp;

    public MacCalcCommand(MacAlgorithm algorithm, WorkingKey wk, byte[] macData, byte[] multiApp) {
        // The algorithm is sent as its ordinal, so reordering MacAlgorithm changes what is sent. A
        // null algorithm or key throws NullPointerException here.
        this.algorithm = algorithm.ordinal();
        this.keyIndex = wk.getIndex();
        // An empty array is sent in place of the key body unless an outside working key is used;
        // the index is sent in both cases.
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        this.macData = macData;
        this.multiApp = multiApp;
    }
}
