/*
 * Builds a clear-track read that sends only the track mask and decodes the result code, three
 * tracks, the card number and the expiry. The mask comes from ReadSimposRequest.readModelMask, so
 * this class and ReadSimposRequest always send the same byte for the same tracks.
 */
package com.newland.me.protocol.swiper;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Reads a swiped card with the tracks in clear.
 */
@TaskBinding(code = {0x12, 0x01}, responseClass = ReadPlainRequest.ReadPlainResponse.class)
public class ReadPlainRequest extends AbstractCommand {

    @FieldBinding(name = "读磁道模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte readModel;

    public ReadPlainRequest(SwiperReadModel[] readModel) {
        // readModelMask loops over the array, so it must not be null. For example, the first and
        // second tracks together give 0x03.
        this.readModel = ReadSimposRequest.readModelMask(readModel);
    }

    /**
     * The card read: a result (0 read, 1 failed, 2 timed out, 3 cancelled) and the tracks.
     */
    @TaskMarker
    public static class ReadPlainResponse extends SuccessResult {

        /**
         * Read as an int from one byte and mapped to a SwipResultType by getResultType.
         */
        @FieldBinding(name = "刷卡结果", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int result;

        /**
         * Each track is up to 256 bytes with no minimum length.
         */
        @FieldBinding(name = "1磁道", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track1;

        @FieldBinding(name = "2磁道", index = 2, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track2;

        @FieldBinding(name = "3磁道", index = 3, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] track3;

        /**
         * Text of up to 19 characters through StringSerializer.
         */
        @FieldBinding(name = "卡号", index = 4, maxLength = 19, serializer = StringSerializer.class)
        private String cardNo;

        /**
         * Up to 4 characters, kept as text and not parsed.
         */
        @FieldBinding(name = "有效期", index = 5, maxLength = 4, serializer = StringSerializer.class)
        private String expDate;

        public SwipResultType getResultType() {
            // A code at or above the count of SwipResultType values falls back to SWIP_FAILED
            // instead of causing an index error.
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
    }
}
