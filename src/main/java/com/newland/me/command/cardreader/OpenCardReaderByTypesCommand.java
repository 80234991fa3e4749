/*
 * Request for command code D1 03, the by-name variant without the name field. The constructor
 * checks the timeout and packs the modules into a mask. Result decodes the returned mask of
 * readers that read a card.
 */
package com.newland.me.command.cardreader;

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

/**
 * Opens the given card readers and waits, up to the timeout in seconds, for a card; the reply
 * names the reader that read it.
 */
@TaskBinding(code = {(byte) 0xD1, 0x03}, responseClass = OpenCardReaderByTypesCommand.Result.class)
public class OpenCardReaderByTypesCommand extends CancelableCommand {

    @FieldBinding(name = "读卡模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte modelMask;

    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    public OpenCardReaderByTypesCommand(ModuleType[] cardModules, int timeout) {
        // Only values above 0xFF are rejected, because the timeout field is one byte wide.
        if (timeout > 0xFF) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        // Throws IllegalArgumentException for unsupported modules; RFCARD and NCCARD both set the
        // contactless bit.
        this.modelMask = CardReaderMasks.toMask(cardModules);
        this.timeout = timeout;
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
         * One byte with the swiper, chip and contactless bits as in the request.
         */
        @FieldBinding(name = "读到卡的模块", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private byte modelMask;

        public ModuleType[] getModuleTypes() {
            // A mask of 0 gives an empty array, not null.
            return CardReaderMasks.toModuleTypes(modelMask);
        }
    }
}
