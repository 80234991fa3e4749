/*
 * Builds a cancelable keypad PIN entry request and declares two kinds of reply: PinNotification
 * for each key event during entry, and PinInputOutcome when entry ends. The constructor converts
 * its arguments into the ten bound fields, encoding the account as ASCII and the display text as
 * GBK. The key management type goes through its own encoder instead of an ordinal. The field
 * indices, not the constructor's parameter order, fix where each value is placed. createRequest
 * supplies the request object the cancelable command uses.
 */
package com.newland.me.command.pin;

import com.newland.me.codec.BooleanSerializer;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.pin.PinSerializers;
import com.newland.me.command.BaseCommand;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.task.ContinuedResult;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

import java.nio.charset.Charset;

/**
 * Asks the user for a PIN on the device's keypad. The device shows the display text, sends a
 * notification for each ENTER or BACKSPACE key, and answers with the PIN block made from the PIN
 * and the account under the PIN working key.
 */
@TaskBinding(code = {0x1A, 0x0A}, responseClass = StandardPinInputCommand.PinInputOutcome.class,
        resultClass = StandardPinInputCommand.PinNotification.class)
public class StandardPinInputCommand extends CancelableCommand {

    @FieldBinding(name = "密钥索引", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    // Empty when the WorkingKey is not supplied from outside, the same rule MacCommand applies.
    @FieldBinding(name = "工作密钥", index = 1, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    // Kept as the enum itself and converted by PinManageTypeEncoder, whereas MacCommand sends the
    // ordinal.
    @FieldBinding(name = "密钥管理方式", index = 2, maxLength = 1, minLength = 1, serializer = PinSerializers.PinManageTypeEncoder.class)
    private PinManageType pinManageType;

    // Ordinal of AccountInputType.
    @FieldBinding(name = "主账号指示位", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int acctInputType;

    // Up to 20 bytes. ASCII gives one byte per character, so a 19-digit account takes 19 bytes.
    @FieldBinding(name = "主账号", index = 4, maxLength = 20, serializer = ByteArraySerializer.class)
    private byte[] account;

    @FieldBinding(name = "密码最大长度", index = 5, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int inputMaxLen;

    // Boxed from the boolean parameter, so it is never null here.
    @FieldBinding(name = "允许无密码", index = 6, maxLength = 1, minLength = 1, serializer = BooleanSerializer.class)
    private Boolean enableBypass;

    // Declared one byte long.
    @FieldBinding(name = "超时时间", index = 7, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    // Stored as given, null included. It sits at index 8, after timeout, although the constructor
    // takes it sixth.
    @FieldBinding(name = "附加指令", index = 8, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] cmd;

    // Up to 64 bytes of GBK. A Chinese character takes two bytes, so the limit holds 32 of them or
    // 64 ASCII characters.
    @FieldBinding(name = "提示信息", index = 9, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] displayText;

    /**
     * @param inputMaxLen the longest PIN the device takes (PinInputModule passes its fifth
     *                    argument here)
     * @param timeout     the seconds the device waits for the user
     */
    public StandardPinInputCommand(WorkingKey wk, PinManageType pinManageType, AccountInputType accountInputType,
                                   String account, int inputMaxLen, byte[] cmd, boolean enableBypass,
                                   String displayText, int timeout) {
        this.keyIndex = wk.getIndex();
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        this.pinManageType = pinManageType;
        this.acctInputType = accountInputType.ordinal();
        // A null account becomes an empty array rather than null, while a null displayText stays
        // null below.
        this.account = account == null ? new byte[0] : account.getBytes(Charset.forName("US-ASCII"));
        this.inputMaxLen = inputMaxLen;
        this.cmd = cmd;
        this.enableBypass = enableBypass;
        this.displayText = displayText == null ? null : displayText.getBytes(Charset.forName("GBK"));
        this.timeout = timeout;
    }

    // Returns a new BaseCommand on every call; none of this command's fields are passed to it
    // here.
    @Override
    public TaskRequest createRequest() {
        return new BaseCommand();
    }

    /**
     * A key the user pressed while entering the PIN: 13 for ENTER, 10 for BACKSPACE.
     */
    @TaskMarker
    public static class PinNotification extends ContinuedResult {

        /**
         * One byte per key event; several of these can arrive before the final PinInputOutcome.
         */
        @FieldBinding(name = "按键", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int keyCode;

        public int getKeyCode() {
            return keyCode;
        }
    }

    /**
     * The end of the entry: the return code (6 when the user cancelled on the keypad), the PIN
     * block, the card read status and the KSN.
     */
    @TaskMarker
    public static class PinInputOutcome extends SuccessResult {

        @FieldBinding(name = "返回码", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int returnCode;

        @FieldBinding(name = "密码块", index = 1, maxLength = 8, serializer = ByteArraySerializer.class)
        private byte[] pinblock;

        /**
         * An array of at most one byte with no minimum, so it may come back empty.
         */
        @FieldBinding(name = "读卡状态", index = 2, maxLength = 1, serializer = ByteArraySerializer.class)
        private byte[] readCardStatus;

        /**
         * Up to 10 bytes, the same bound as the KSN in MacCommand's reply.
         */
        @FieldBinding(name = "KSN", index = 3, maxLength = 10, serializer = ByteArraySerializer.class)
        private byte[] ksn;

        public int getReturnCode() {
            return returnCode;
        }

        public byte[] getPinblock() {
            return pinblock;
        }

        public byte[] getReadCardStatus() {
            return readCardStatus;
        }

        public byte[] getKsn() {
            return ksn;
        }
    }
}
