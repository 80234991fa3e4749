/*
 * Sends a card type, a waiting time and a prompt, and reads back the same three reply fields as
 * PowerOnCommand: card type, a serial number of up to 16 bytes and an ATR of up to 256. No slot
 * number is sent. The prompt is encoded as GBK and limited to 64 bytes.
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
import java.nio.charset.Charset;

/**
 * Shows a prompt and powers on the contactless card that is presented within the time.
 */
@TaskBinding(code = {(byte) 0xE2, 0x03}, responseClass = PowerOnWithMsgCommand.PowerOnWithMsgResponse.class)
public class PowerOnWithMsgCommand extends AbstractCommand {

    @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
    private RFCardType cardType;

    // Declared one byte long.
    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int overTime;

    // Up to 64 bytes. In GBK a Chinese character takes two bytes, so a prompt of 40 Chinese
    // characters (80 bytes) exceeds the bound.
    @FieldBinding(name = "提示信息", index = 2, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] title;

    public PowerOnWithMsgCommand(RFCardType cardType, int overTime, String title) {
        this.cardType = cardType;
        this.overTime = overTime;
        // title must not be null: getBytes is called on it directly, so null throws
        // NullPointerException here. StandardPinInputCommand, by contrast, checks its display text
        // for null first.
        this.title = title.getBytes(Charset.forName("GBK"));
    }

    /**
     * The reply.
     */
    @TaskMarker
    public static class PowerOnWithMsgResponse extends SuccessResult {

        @FieldBinding(name = "卡类型", index = 0, maxLength = 1, minLength = 1, serializer = RfCardTypeSerializer.class)
        private RFCardType cardType;

        @FieldBinding(name = "卡序列号", index = 1, maxLength = 16, serializer = ByteArraySerializer.class)
        private byte[] serialNo;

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
