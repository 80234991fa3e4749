/*
 * Sends the card type and slot number, and reads back the card type, serial number and ATR. The
 * card type uses RfCardTypeSerializer in both directions, so the reply's type decodes into the
 * same enum the caller passed in and can be compared with it directly. The serial number and ATR
 * are arrays of up to 16 and 256 bytes, with no minimum.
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
 * Powers on the contactless card of the given type in the field.
 */
@TaskBinding(code = {(byte) 0xE2, 0x01}, responseClass = PowerOnCommand.PowerOnResponse.class)
public class PowerOnCommand extends AbstractCommand {

    @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
    private RFCardType cardType;

    @FieldBinding(name = "卡槽号", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int slotNo;

    public PowerOnCommand(RFCardType cardType, int slotNo) {
        this.cardType = cardType;
        this.slotNo = slotNo;
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class PowerOnResponse extends SuccessResult {

        /**
         * Read back through the same serializer as the request's card type.
         */
        @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
        private RFCardType cardType;

        @FieldBinding(name = "卡序列号", index = 1, maxLength = 16, serializer = ByteArraySerializer.class)
        private byte[] serialNo;

        /**
         * Up to 256 bytes, with no minimum.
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
