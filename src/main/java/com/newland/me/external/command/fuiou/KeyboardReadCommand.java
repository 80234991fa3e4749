/*
 * Asks the device for keypad input within a timeout, with a maximum value, decimal places, a
 * display type, a title, a prompt and a timeout tag. It then turns the typed digits into a
 * BigDecimal. The command is cancelable, and createRequest hands the framework a fresh
 * BaseCommand. The reply holds a status and the raw digits, which getAmount and getNumber read in
 * two ways.
 */
package com.newland.me.external.command.fuiou;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.DispTypeSerializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.command.BaseCommand;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * The ME31's amount (mode 1) or number (mode 2) input on its keypad.
 */
@TaskBinding(code = {(byte) 0xF3, 0x01}, responseClass = KeyboardReadCommand.Result.class)
public class KeyboardReadCommand extends CancelableCommand {

    // Four bytes through Int32Serializer, unlike the one-byte mode that follows.
    @FieldBinding(name = "超时时间", index = 0, maxLength = 4, minLength = 4, serializer = Int32Serializer.class)
    private int timeout;

    @FieldBinding(name = "输入方式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int mode;

    // Four bytes through Int32Serializer.
    @FieldBinding(name = "最大值", index = 2, maxLength = 4, minLength = 4, serializer = Int32Serializer.class)
    private int maxValue;

    // One byte through IntegerSerializer.
    @FieldBinding(name = "小数位", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int pointPos;

    // Encoded to one byte by DispTypeSerializer.
    @FieldBinding(name = "显示方式", index = 4, maxLength = 1, minLength = 1, serializer = DispTypeSerializer.class)
    private DispType dispType;

    @FieldBinding(name = "标题", index = 5, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] title;

    @FieldBinding(name = "提示", index = 6, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] prompt;

    // Up to 3 bytes with no minimum length, sent as given without any encoding.
    @FieldBinding(name = "超时标签", index = 7, maxLength = 3, serializer = ByteArraySerializer.class)
    private byte[] timeoutTag;

    public KeyboardReadCommand(int timeout, int mode, int maxValue, int pointPos, DispType dispType, String title,
                               String prompt, byte[] timeoutTag) {
        this.timeout = timeout;
        this.mode = mode;
        this.maxValue = maxValue;
        this.pointPos = pointPos;
        this.dispType = dispType;
        // The title and prompt are encoded with GBK, and a null string stays null rather than
        // becoming an empty array.
        this.title = title == null ? null : title.getBytes(Charset.forName("GBK"));
        this.prompt = prompt == null ? null : prompt.getBytes(Charset.forName("GBK"));
        this.timeoutTag = timeoutTag;
    }

    // Returns a new BaseCommand on each call; none of this command's fields are passed to it.
    @Override
    public TaskRequest createRequest() {
        return new BaseCommand();
    }

    /**
     * The input: its status (6 when the user cancelled) and the digits typed.
     */
    @TaskMarker
    public static class Result extends SuccessResult {

        /**
         * Read as an int from exactly one byte.
         */
        @FieldBinding(name = "状态", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int inputStatus;

        /**
         * Up to 32 bytes of typed characters, which the getters below read as text.
         */
        @FieldBinding(name = "输入内容", index = 1, maxLength = 32, serializer = ByteArraySerializer.class)
        private byte[] digits;

        public int getInputStatus() {
            return inputStatus;
        }

        /** The digits as an amount in yuan, the last two being fen. */
        public BigDecimal getAmount() {
            // Shifts the decimal point two places left, so "12345" gives 123.45 and "5" gives
            // 0.05. The bytes are turned into text with the platform default charset, and
            // non-numeric text throws NumberFormatException.
            return digits == null ? null : new BigDecimal(new String(digits)).movePointLeft(2);
        }

        public BigDecimal getNumber() {
            // Reads the same digits without scaling, so "12345" gives 12345; null digits give
            // null.
            return digits == null ? null : new BigDecimal(new String(digits));
        }
    }
}
