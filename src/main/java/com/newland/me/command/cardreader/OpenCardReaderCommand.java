/*
 * Request for command code D1 01. It sends a mask of card presentation types, a one-byte timeout,
 * a GBK prompt and a fallback rule code, each taken from an enum ordinal or a string. Result reads
 * back the module mask, the presentation type as an ordinal, and up to 512 bytes of card data.
 * Both sides depend on the order of OpenCardType and CardRule.
 */
package com.newland.me.command.cardreader;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.command.BaseCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

import java.nio.charset.Charset;

/**
 * Opens the readers for the given ways of presenting a card, shows the message and waits for a
 * card; the reply says how the card came and what the reader read from it.
 */
@TaskBinding(code = {(byte) 0xD1, 0x01}, responseClass = OpenCardReaderCommand.Result.class)
public class OpenCardReaderCommand extends CancelableCommand {

    // Unlike the module masks, this mask is built from OpenCardType ordinals, not from
    // CardReaderMasks.
    @FieldBinding(name = "读卡方式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte cardTypeMask;

    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    @FieldBinding(name = "提示信息", index = 2, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] message;

    @FieldBinding(name = "降级规则", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int cardRule;

    public OpenCardReaderCommand(OpenCardType[] cardTypes, int timeout, String message, CardRule cardRule) {
        // Only values above 0xFF are rejected, because the timeout field is one byte wide.
        if (timeout > 0xFF) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        int mask = 0;
        for (OpenCardType type : cardTypes) {
            // Bit n is set for the type with ordinal n; e.g. ordinals 0 and 2 give 0x05. An
            // ordinal of 8 or more would be lost by the byte cast below.
            mask |= 1 << type.ordinal();
        }
        this.cardTypeMask = (byte) mask;
        this.timeout = timeout;
        // Encoded as GBK bytes; the field allows at most 64 bytes, and a null message leaves the
        // field null.
        this.message = message == null ? null : message.getBytes(Charset.forName("GBK"));
        // A null rule is sent as 0, the same code as the first CardRule constant.
        this.cardRule = cardRule == null ? 0 : cardRule.ordinal();
    }

    @Override
    public TaskRequest createRequest() {
        return new BaseCommand();
    }

    /**
     * The readers that read the card, how it was presented and what was read.
     */
    @TaskMarker
    public static class Result extends SuccessResult {

        @FieldBinding(name = "读到卡的模块", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private byte modelMask;

        /**
         * An OpenCardType ordinal, unlike the request side, which sends a bit mask.
         */
        @FieldBinding(name = "读卡方式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int cardType;

        @FieldBinding(name = "卡信息", index = 2, maxLength = 512, serializer = ByteArraySerializer.class)
        private byte[] cardInfo;

        public ModuleType[] getModuleTypes() {
            // Uses the module bit layout from CardReaderMasks.
            return CardReaderMasks.toModuleTypes(modelMask);
        }

        public OpenCardType getCardType() {
            // The code is used directly as an index into OpenCardType; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            return OpenCardType.values()[cardType];
        }

        public byte[] getCardInfo() {
            // Returns the stored array itself, so changes by the caller show in the result.
            return cardInfo;
        }
    }
}
