/*
 * Builds the request that waits for a contactless card of one type within a timeout, and holds the
 * reply that reports the card type found, its serial number and its ATR. The request sends the
 * type and then the timeout, as binding indexes 0 and 1. The reply's three fields come back as
 * indexes 0, 1 and 2 and are read through plain getters.
 */
package com.newland.me.command.rfcard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.RfCardTypeSerializer;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Waits for a contactless card of the given type.
 */
@TaskBinding(code = {(byte) 0xE2, 0x04}, responseClass = SearchCardCommand.SearchCardResponse.class)
public class SearchCardCommand extends AbstractCommand {

    // Encoded to exactly one byte by RfCardTypeSerializer.
    @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
    private RFCardType cardType;

    // Sent in one byte through IntegerSerializer; this class does not fix its unit.
    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int overTime;

    public SearchCardCommand(RFCardType cardType, int overTime) {
        this.cardType = cardType;
        this.overTime = overTime;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class SearchCardResponse extends SuccessResult {

        /**
         * Decoded by the same RfCardTypeSerializer as the request's type, so both sides use one
         * byte mapping.
         */
        @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
        private RFCardType cardType;

        /**
         * Up to 16 bytes with no minimum length.
         */
        @FieldBinding(name = "卡序列号", index = 1, maxLength = 16, serializer = ByteArraySerializer.class)
        private byte[] serialNo;

        /**
         * Up to 256 bytes with no minimum length set.
         */
        @FieldBinding(name = "ATR", index = 2, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] atr;

        public RFCardType getCardType() {
            return cardType;
        }

        public byte[] getSerialNo() {
            return serialNo;
        }

        public byte[] getAtr() {
            return atr;
        }
    }
}
