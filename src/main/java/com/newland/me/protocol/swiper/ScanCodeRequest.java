/*
 * Builds the device's scan command and reads back its answer. The constructor turns its arguments
 * into the nine annotated fields: enums become ordinals and the start sentinel becomes ASCII
 * bytes. The binding annotations give each field an index and byte-length limits. The task binding
 * pairs the command code with ScanCodeResponse, whose getters turn the raw answer fields back into
 * Java values.
 */
package com.newland.me.protocol.swiper;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.swiper.ScanAffirmType;
import com.newland.mtype.module.common.swiper.ScanReadModelType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.nio.charset.Charset;

/**
 * Scans a barcode or QR code with the device's scanner.
 */
@TaskBinding(code = {0x12, 0x04}, responseClass = ScanCodeRequest.ScanCodeResponse.class)
public class ScanCodeRequest extends AbstractCommand {

    @FieldBinding(name = "扫码模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte scanMode;

    @FieldBinding(name = "读码方式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int readModel;

    @FieldBinding(name = "扫码次数", index = 2, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte scanTimes;

    @FieldBinding(name = "灯光", index = 3, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte lightNum;

    // The three byte-array fields set no minLength and take at most 32 bytes, while every
    // single-byte field is fixed at exactly one.
    @FieldBinding(name = "屏蔽位", index = 4, maxLength = 32, serializer = ByteArraySerializer.class)
    private byte[] mask;

    @FieldBinding(name = "分隔数", index = 5, maxLength = 32, serializer = ByteArraySerializer.class)
    private byte[] spaceCount;

    @FieldBinding(name = "起始符", index = 6, maxLength = 32, serializer = ByteArraySerializer.class)
    private byte[] startSentinel;

    @FieldBinding(name = "确认方式", index = 7, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int affirm;

    @FieldBinding(name = "超时时间", index = 8, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    public ScanCodeRequest(byte scanMode, ScanReadModelType readModel, byte scanTimes, byte lightNum, byte[] mask,
                           byte[] spaceCount, String startSentinel, ScanAffirmType affirm, int timeout) {
        this.scanMode = scanMode;
        // Sends the enum's position, not a code of its own: the second ScanReadModelType constant
        // is sent as 1, so reordering that enum changes what the device receives. A null readModel
        // throws NullPointerException here.
        this.readModel = readModel.ordinal();
        this.scanTimes = scanTimes;
        this.lightNum = lightNum;
        this.mask = mask;
        this.spaceCount = spaceCount;
        // A null sentinel stays null; otherwise each character becomes one ASCII byte, so "AB"
        // gives {0x41, 0x42}, and the JDK encoder writes '?' for any character outside ASCII.
        this.startSentinel = startSentinel == null ? null : startSentinel.getBytes(Charset.forName("US-ASCII"));
        // Same ordinal rule as readModel: the position in ScanAffirmType is what is sent.
        this.affirm = affirm.ordinal();
        this.timeout = timeout;
    }

    /**
     * The scan: result 0 when a code was read, how it was read, its kind and its content.
     */
    @TaskMarker
    public static class ScanCodeResponse extends SuccessResult {

        @FieldBinding(name = "结果", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private Byte result;

        @FieldBinding(name = "读码方式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int readModel;

        @FieldBinding(name = "码类型", index = 2, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private Byte scanResultType;

        @FieldBinding(name = "码内容", index = 3, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] scanResult;

        public byte getResult() {
            return result;
        }

        public ScanReadModelType getReadModel() {
            // Reverses the request's ordinal encoding: a received 0 gives the first
            // ScanReadModelType constant, and a value not below the constant count throws
            // ArrayIndexOutOfBoundsException.
            return ScanReadModelType.values()[readModel];
        }

        public byte getScanResultType() {
            // An absent code type reads as 0 rather than null.
            return scanResultType == null ? 0 : scanResultType;
        }

        public byte[] getScanResult() {
            return scanResult;
        }
    }
}
