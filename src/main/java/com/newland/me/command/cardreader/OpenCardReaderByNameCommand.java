/*
 * Request for command code D1 04. The constructor checks and converts its arguments into three
 * bound fields, which are laid out by their index: reader mask, one-byte timeout, and the module
 * name as GBK bytes. The reply is bound to Result, which turns the returned mask back into module
 * types.
 */
package com.newland.me.command.cardreader;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.command.BaseCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

import java.nio.charset.Charset;

/**
 * Like OpenCardReaderByTypesCommand, with the name of the module that asks, which the device
 * shows while it waits.
 */
@TaskBinding(code = {(byte) 0xD1, 0x04}, responseClass = OpenCardReaderByNameCommand.Result.class)
public class OpenCardReaderByNameCommand extends CancelableCommand {

    @FieldBinding(name = "读卡模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte modelMask;

    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    @FieldBinding(name = "模块名称", index = 2, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] moduleName;

    public OpenCardReaderByNameCommand(ModuleType[] cardModules, int timeout, String moduleName) {
        // Only values above 0xFF are rejected, because the timeout field is one byte wide.
        if (timeout > 0xFF) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        // Throws IllegalArgumentException for any module other than swiper, chip or contactless,
        // before any field is set.
        this.modelMask = CardReaderMasks.toMask(cardModules);
        this.timeout = timeout;
        // Encoded as GBK bytes; the field allows at most 64 bytes, and a null name leaves the
        // field null.
        this.moduleName = moduleName == null ? null : moduleName.getBytes(Charset.forName("GBK"));
    }

    @Override
    public TaskRequest createRequest() {
        // A new BaseCommand is returned on every call; the parameters live in the bound fields.
        return new BaseCommand();
    }

    /**
     * The readers that read a card.
     */
    @TaskMarker
    public static class Result extends SuccessResult {

        /**
         * One byte using the same bit layout as the request mask.
         */
        @FieldBinding(name = "读到卡的模块", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private byte modelMask;

        public ModuleType[] getModuleTypes() {
            // Decoded fresh on each call, so each call returns a new array.
            return CardReaderMasks.toModuleTypes(modelMask);
        }
    }
}
