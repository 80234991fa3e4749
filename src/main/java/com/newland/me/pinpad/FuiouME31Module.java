/*
 * Drives a PIN pad's external functions: keyboard entry of amounts and numbers, MAC calculation
 * and track reading. Amount and number reads run asynchronously. Each passes its result through an
 * inner converter class to a listener, and the command last started is kept in pendingRead for
 * cancelLastInput. MAC calculation packs per-app value pairs into a TLV package before sending.
 * readTrack and the keyboard reads pass several optional integers through encodeTag, so values
 * that are not positive are sent as null. MAC calculation and track reading block until the device
 * answers.
 */
package com.newland.me.pinpad;

import com.newland.me.command.pin.MacCommand;
import com.newland.me.external.command.fuiou.KeyboardReadCommand;
import com.newland.me.external.command.fuiou.MacCalcCommand;
import com.newland.me.external.command.fuiou.SwipeTrackCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.module.external.fuiou.FuiouME31External;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.task.TaskResult;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FuiouME31Module extends AbstractModule implements FuiouME31External
{
    /**
     * The input status that both converters treat as a cancelled entry and turn into an empty
     * event.
     */
    private static final int STATUS_CANCELLED = 6;
    /**
     * The fixed number of seconds readTrack waits, whatever the device is doing.
     */
    private static final int TIMEOUT_SECONDS = 15;
    /**
     * Set after executeAsync by readAmt and readNumber; cancelLastInput clears it.
     */
    private KeyboardReadCommand pendingRead;

    public FuiouME31Module(AbstractDevice definition)
    {
        super(definition);
    }

    @Override
    public String getExModuleType()
    {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType()
    {
        return null;
    }

    @Override
    public boolean isStandardModule()
    {
        return false;
    }

    // Packs a tag number into 1 to 3 bytes; null when it is not positive.
    private byte[] encodeTag(int tagBytes)
    {
        int len = 1;
        // Values above 0xFFFFFF throw, so 0x1000000 is rejected.
        if (tagBytes > 0xFFFFFF) {
            throw new IllegalArgumentException("tag of number:" + tagBytes + ",is to big.");
        }
        // The byte count follows the size of the value: 70000 takes 3 bytes, 300 takes 2 bytes and
        // 5 takes 1 byte.
        if (tagBytes > 0xFFFF) {
            len = 3;
        }
        else if (tagBytes > 0xFF) {
            len = 2;
        }
        else {
            if (tagBytes > 0) {
                return new byte[]{(byte) (tagBytes & 0xFF)};
            }
            // Zero and negative values reach this line, because they fail every size test above.
            return null;
        }
        return ISOUtils.packIntToBytes(tagBytes, len, true);
    }

    // Each entry with exactly two values becomes a TLV under its key, the values packed as 2-byte integers.
    private byte[] buildTlvPackage(Map<Integer, Integer[]> data)
    {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();
        // Entries whose array length is not 2 are skipped without error, and an empty map gives an
        // empty package.
        for (Integer tag : data.keySet()) {
            Integer[] lenList = data.get(tag);
            if (lenList.length == 2) {
                // Each value is 4 bytes: each integer is packed into 2 bytes, so a pair like [10,
                // 20] becomes 2 bytes for 10 followed by 2 bytes for 20.
                byte[] valueBytes = ISOUtils.concat(ISOUtils.packIntToBytes(lenList[0], 2, true), ISOUtils.packIntToBytes(lenList[1], 2, true));
                tlvPackage.append(tag, valueBytes);
            }
        }
        return tlvPackage.pack();
    }

    @Override
    public byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey macWorkingKey, byte[] macData, Map<Integer, Integer[]> multiApp)
    {
        // The multiApp map is sent as a packed TLV package together with the algorithm, the key
        // and the data.
        MacCalcCommand cmd = new MacCalcCommand(macAlgorithm, macWorkingKey, macData, buildTlvPackage(multiApp));
        // The reply is cast to the shared MacCommand response type to get the MAC bytes.
        MacCommand.MacResponse result = (MacCommand.MacResponse) execute(cmd);
        return result.getMac();
    }

    @Override
    public void readAmt(DispType dispType, String title, String amtStr, int maxAmt, int pointPos, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> lister, int timeout2)
    {
        // Converting to seconds and back to milliseconds drops the fraction, so 2500 ms reaches
        // the device as 2000 ms.
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        // readNumber builds the same command but passes 2 here where this method passes 1;
        // timeout2 goes through encodeTag, so a value that is not positive is sent as null.
        KeyboardReadCommand cmd = new KeyboardReadCommand((int) TimeUnit.SECONDS.toMillis(timeoutSeconds), 1, maxAmt, pointPos, dispType, title, amtStr, encodeTag(timeout2));
        // The host waits 3 seconds more than the device timeout, and ReadAmtListener turns the
        // result into an amount event.
        executeAsync(cmd, timeoutSeconds + 3, TimeUnit.SECONDS, lister, new ReadAmtListener());
        // Stored after executeAsync, so cancelLastInput called before this line cancels an earlier
        // read, if one is stored.
        pendingRead = cmd;
    }

    @Override
    public void readNumber(DispType dispType, String title, String amtStr, int maxAmt, int pointPos, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> lister, int timeout2)
    {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        KeyboardReadCommand cmd = new KeyboardReadCommand((int) TimeUnit.SECONDS.toMillis(timeoutSeconds), 2, maxAmt, pointPos, dispType, title, amtStr, encodeTag(timeout2));
        executeAsync(cmd, timeoutSeconds + 3, TimeUnit.SECONDS, lister, new ReadNumberListener());
        // Same ordering as readAmt: cancelLastInput can only reach this read once this line has
        // run.
        pendingRead = cmd;
    }

    @Override
    public void cancelLastInput()
    {
        // The field is copied and cleared before cancel, so a second cancelLastInput does nothing.
        if (pendingRead != null) {
            KeyboardReadCommand command = this.pendingRead;
            pendingRead = null;
            command.cancel();
        }
    }

    @Override
    public SwipResult readTrack(SwiperReadModel[] supportModelEnum, byte[] trackEncryptKey, TrackSecurityPaddingType securityPadding, WorkingKey trackWorkingKey, String moduleType, byte[] fouKey, String dataMan, int trackIndex, int cardNumIndex, int cvv2Index, int certIndex)
    {
        // Each of the four index values goes through encodeTag, so a non-positive index is sent as
        // null, and one above 0xFFFFFF throws before anything is sent.
        SwipeTrackCommand cmd = new SwipeTrackCommand(supportModelEnum, trackEncryptKey, securityPadding, trackWorkingKey, fouKey, dataMan, moduleType, encodeTag(trackIndex), encodeTag(cardNumIndex), encodeTag(cvv2Index), encodeTag(certIndex));
        SwipeTrackCommand.Result result = (SwipeTrackCommand.Result) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (result == null) {
            // A missing reply is thrown as a NullPointerException here, where the other read
            // methods return a failure result.
            throw new NullPointerException("response is null!");
        }
        if (result.getResultType() == SwipResultType.SUCCESS) {
            // For this module type only the second-track data is returned, placed in the sixth
            // slot, and tracks 1 to 3 are null; otherwise tracks 1 to 3 are filled.
            if ("BY_FUIOU_MODEL".equals(moduleType)) {
                return new SwipResult(result.getReadModels(), result.getModuleType(), null, null, null, result.getSecondTrackData(), null,
                        null, null, null);
            }
            return new SwipResult(result.getReadModels(), result.getModuleType(), result.getFirstTrackData(), result.getSecondTrackData(),
                    result.getThirdTrackData(), null, null, null, null,
                    null);
        }
        // A non-success reply is returned with only its result type.
        return new SwipResult(result.getResultType());
    }

    /**
     * Converts a finished amount read into a listener event. A null result or a cancelled status
     * gives an empty event, any exception gives an error event, and any other reply gives the
     * entered amount.
     */
    private class ReadAmtListener implements DeviceInvoker.ResultConverter
    {
        @Override
        public DeviceEvent convert(TaskResult commandResult)
        {
            return buildEvent(commandResult);
        }

        public KeyBoardReadingEvent<BigDecimal> buildEvent(TaskResult commandResult)
        {
            KeyBoardReadingEvent<BigDecimal> event;
            try {
                TaskResult result = FuiouME31Module.this.checkResponse(commandResult);
                if (result == null) {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                KeyboardReadCommand.Result readAmtResponse = (KeyboardReadCommand.Result) result;
                // A cancelled entry produces the same empty event as a null result, so the
                // listener cannot tell the two apart.
                if (readAmtResponse.getInputStatus() == FuiouME31Module.STATUS_CANCELLED) {
                    event = new KeyBoardReadingEvent<BigDecimal>();
                }
                else {
                    event = new KeyBoardReadingEvent<BigDecimal>(readAmtResponse.getAmount());
                }
            } catch (Exception e) {
                event = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return event;
        }
    }

    /**
     * Same conversion as ReadAmtListener, but a successful read carries the entered number rather
     * than the amount.
     */
    private class ReadNumberListener implements DeviceInvoker.ResultConverter
    {
        @Override
        public DeviceEvent convert(TaskResult commandResult)
        {
            return buildEvent(commandResult);
        }

        public KeyBoardReadingEvent<BigDecimal> buildEvent(TaskResult commandResult)
        {
            KeyBoardReadingEvent<BigDecimal> event;
            try {
                TaskResult result = FuiouME31Module.this.checkResponse(commandResult);
                if (result == null) {
                    return new KeyBoardReadingEvent<BigDecimal>();
                }
                KeyboardReadCommand.Result readNumberResponse = (KeyboardReadCommand.Result) result;
                if (readNumberResponse.getInputStatus() == FuiouME31Module.STATUS_CANCELLED) {
                    event = new KeyBoardReadingEvent<BigDecimal>();
                }
                else {
                    event = new KeyBoardReadingEvent<BigDecimal>(readNumberResponse.getNumber());
                }
            } catch (Exception e) {
                event = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return event;
        }
    }
}
