/*
 * Builds the encrypted card read: it sends the tracks wanted, the padding, the working key, a
 * random number, a serial number and prompt text. The reply brings the result, three tracks, the
 * card number, the expiry, a PIN block, the KSN, a serial number and a MAC. The public constructor
 * encodes the serial number as US-ASCII and passes it to the package-private one, which
 * ReadEncryptMe15Request calls directly with bytes. readModelMask is shared with ReadPlainRequest,
 * so changing its bits changes both requests.
 */
package com.newland.me.protocol.swiper;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.nio.charset.Charset;

/**
 * Reads a swiped card: the tracks come back encrypted under the track working key, with the card
 * number, its expiry and, when the reader made them, the PIN block, KSN, serial number and MAC.
 */
@TaskBinding(code = {0x12, 0x02}, responseClass = ReadSimposRequest.SwipeResponse.class)
public class ReadSimposRequest extends AbstractCommand {

    @FieldBinding(name = "读磁道模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte readModel;

    // Holds the ordinal of TrackSecurityPaddingType, sent in one byte.
    @FieldBinding(name = "补位方式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int paddingType;

    @FieldBinding(name = "密钥索引", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    // Up to 24 bytes, and empty when the working key is not an outside one.
    @FieldBinding(name = "工作密钥", index = 3, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    // Up to 16 bytes, passed as given.
    @FieldBinding(name = "随机数", index = 4, maxLength = 16, serializer = ByteArraySerializer.class)
    private byte[] randomNum;

    // Up to 32 bytes, already encoded by whichever constructor was called.
    @FieldBinding(name = "流水号", index = 5, maxLength = 32, serializer = ByteArraySerializer.class)
    private byte[] serialNumber;

    @FieldBinding(name = "提示信息", index = 6, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] displayText;

    public ReadSimposRequest(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey,
                             byte[] randomNum, String serialNumber, String displayText) {
        // A null serial stays null; otherwise "A1" becomes the two bytes 41 31.
        this(readModel, paddingType, workingKey, randomNum,
                serialNumber == null ? null : serialNumber.getBytes(Charset.forName("US-ASCII")), displayText);
    }

    ReadSimposRequest(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey,
                      byte[] randomNum, byte[] serialNumber, String displayText) {
        this.readModel = readModelMask(readModel);
        this.paddingType = paddingType.ordinal();
        this.keyIndex = workingKey.getIndex();
        // The index is always sent; the key body is sent only for an outside working key and is an
        // empty array otherwise.
        this.wkBody = workingKey.isUsingOutWK() ? workingKey.getWk() : new byte[0];
        this.randomNum = randomNum;
        this.serialNumber = serialNumber;
        // The prompt text is encoded with GBK; null stays null.
        this.displayText = displayText == null ? null : displayText.getBytes(Charset.forName("GBK"));
    }

    /** Tracks asked for, one bit each: 0x01 first, 0x02 second, 0x04 third; 0x12 a chip card's. */
    static byte readModelMask(SwiperReadModel[] readModel) {
        // Starts at zero, so an empty array asks for no tracks.
        int mask = 0;
        for (SwiperReadModel model : readModel) {
            switch (model) {
                case READ_FIRST_TRACK:
                    mask |= 0x01;
                    break;
                case READ_SECOND_TRACK:
                    mask |= 0x02;
                    break;
                case READ_THIRD_TRACK:
                    mask |= 0x04;
                    break;
                // Any model other than the three tracks adds 0x12, which already holds the
                // second-track bit. So such a model together with READ_SECOND_TRACK still gives
                // 0x12, while the first and third tracks alone give 0x05.
                default:
                    mask |= 0x12;
                    break;
            }
        }
        // All the bits used fit in 0x17, so the cast to byte loses nothing.
        return (byte) mask;
    }

    /**
     * The card read: a result (0 read, 1 failed, 2 timed out, 3 cancelled) and the card data.
     */
    @TaskMarker
    public static class SwipeResponse extends SuccessResult {

        @FieldBinding(name = "刷卡结果", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int result;

        @FieldBinding(name = "1磁道", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track1;

        @FieldBinding(name = "2磁道", index = 2, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track2;

        @FieldBinding(name = "3磁道", index = 3, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track3;

        @FieldBinding(name = "卡号", index = 4, maxLength = 19, serializer = StringSerializer.class)
        private String cardNo;

        @FieldBinding(name = "有效期", index = 5, maxLength = 4, serializer = StringSerializer.class)
        private String expDate;

        /**
         * Up to 8 bytes with no minimum length.
         */
        @FieldBinding(name = "密码块", index = 6, maxLength = 8, serializer = ByteArraySerializer.class)
        private byte[] pinData;

        /**
         * Up to 10 bytes with no minimum length.
         */
        @FieldBinding(name = "KSN", index = 7, maxLength = 10, serializer = ByteArraySerializer.class)
        private byte[] ksn;

        /**
         * Decoded as text here, while the request sends its serial number as bytes.
         */
        @FieldBinding(name = "流水号", index = 8, maxLength = 32, serializer = StringSerializer.class)
        private String serialNo;

        @FieldBinding(name = "MAC", index = 9, maxLength = 8, serializer = ByteArraySerializer.class)
        private byte[] mac;

        public SwipResultType getResultType() {
            // A code at or past the number of SwipResultType values gives SWIP_FAILED rather than
            // an index error.
            return result < SwipResultType.values().length ? SwipResultType.values()[result] : SwipResultType.SWIP_FAILED;
        }

        public byte[] getTrack1() {
            return track1;
        }

        public byte[] getTrack2() {
            return track2;
        }

        public byte[] getTrack3() {
            return track3;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getExpDate() {
            return expDate;
        }

        public byte[] getPinData() {
            return pinData;
        }

        public byte[] getKsn() {
            return ksn;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public byte[] getMac() {
            return mac;
        }
    }
}
