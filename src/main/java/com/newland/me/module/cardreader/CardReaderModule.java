/*
 * Opens the card reader by card type, by module types or by module name, in blocking and
 * listener-based forms, and also runs a swipe that plays audio. Two fields link the methods.
 * activeRequest holds the command that cancelCardRead will cancel. cardModules holds the module
 * types that getCardModules returns. The listener-based forms clear cardModules before sending,
 * and their result converters fill it in when a result arrives. The audio swipe clears and sets it
 * in the same way. The blocking by-type, by-module and by-name forms never touch cardModules.
 */
package com.newland.me.module.cardreader;

import com.newland.me.command.cardreader.CloseCardReaderCommand;
import com.newland.me.command.cardreader.OpenCardAudioCommand;
import com.newland.me.command.cardreader.OpenCardReaderByNameCommand;
import com.newland.me.command.cardreader.OpenCardReaderByTypesCommand;
import com.newland.me.command.cardreader.OpenCardReaderCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardReaderResult;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.task.TaskResult;
import com.newland.mtypex.command.CancelableCommand;

import java.util.concurrent.TimeUnit;

/**
 * CardReaderModule
 */
public class CardReaderModule extends AbstractModule implements CardReader {

    private Logger logger = LoggerFactory.getLogger(CardReaderModule.class);
    /**
     * Set by the open-card methods, though not by openCardReaderWithAudio. The blocking forms set
     * it before they start waiting, so cancelCardRead can reach a read that is still blocked. The
     * listener forms set it only after executeAsync returns.
     */
    private CancelableCommand activeRequest = null;
    //需要缓存当前读卡模块类型列表
    private ModuleType[] cardModules = null;

    public CardReaderModule(AbstractDevice deviceProvider) {
        super(deviceProvider);
    }

    /**
     * 获取前一次读卡成功以后传入的模块列表
     * <p>Get the module type array of the previous successful swipe card</>
     *
     * @return ModuleType[]
     */
    public ModuleType[] getCardModules() {
        return cardModules;
    }

    @Override
    public void cancelCardRead() {
        // The field is copied and cleared before cancel is called, so a second cancelCardRead
        // finds null and does not cancel the same command again.
        if (activeRequest != null) {
            CancelableCommand ac = this.activeRequest;
            activeRequest = null;
            ac.cancel();
        }
    }

    @Override
    public void closeCardReader() {
        // Sends the close command only; activeRequest is left as it is.
        execute(new CloseCardReaderCommand());
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    @Override
    public ModuleType[] getSupportCardReaderModule() {
        // A fixed list of swiper and IC card modules, whatever the device reports.
        return new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD};
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public CardReaderResult openCardReader(OpenCardType[] cardTypes, long timeout, TimeUnit unit, String message, CardRule cardRule) {
        // Truncated to whole seconds, so 2500 ms becomes 2.
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        // The assignment inside the argument sets activeRequest before the blocking wait begins,
        // and the wait lasts the device timeout plus 3 seconds.
        OpenCardReaderCommand.Result result =
                (OpenCardReaderCommand.Result) executeWithTimeout(activeRequest = new OpenCardReaderCommand(cardTypes, timeoutSeconds, message, cardRule),
                        timeoutSeconds + 3, TimeUnit.SECONDS);
        // This form returns null when there is no reply, while the module-type and module-name
        // forms return an empty array.
        if (result == null) {
            return null;
        }
        return new CardReaderResult(result.getModuleTypes(), result.getCardType(), result.getCardInfo());
    }

    @Override
    public void openCardReader(String moduleName, final ModuleType[] cardModules, long timeout, TimeUnit unit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSeconds);
        final OpenCardReaderByNameCommand cmd =
                new OpenCardReaderByNameCommand(cardModules, timeoutSeconds, moduleName);
        //每次发起新的读卡请求时，设置类成员为null
        this.cardModules = null;
        // The converter runs when the task completes and turns its TaskResult into the event that
        // reaches the listener.
        executeAsync(cmd, timeoutSeconds + 3, TimeUnit.SECONDS, listener,
                new DeviceInvoker.ResultConverter() {
                    @Override
                    public DeviceEvent convert(TaskResult commandResult) {
                        return buildEvent(commandResult);
                    }

                    public OpenCardReaderEvent buildEvent(TaskResult commandResult) {
                        OpenCardReaderEvent event;
                        try {
                            // A null checked result gives an empty event, and any exception,
                            // including one from checkResponse or from the cast, becomes an error
                            // event.
                            TaskResult result = CardReaderModule.this.checkResponse(commandResult);
                            if (result == null) {
                                event = new OpenCardReaderEvent();
                            } else {
                                OpenCardReaderByNameCommand.Result cardReaderResult =
                                        (OpenCardReaderByNameCommand.Result) result;
                                // The field is written before the event is built, so a listener
                                // that calls getCardModules sees the new module types.
                                CardReaderModule.this.cardModules = cardReaderResult.getModuleTypes();
                                event = new OpenCardReaderEvent(CardReaderModule.this.cardModules);
                            }
                        } catch (Exception e) {
                            event = new OpenCardReaderEvent(e);
                        }
                        return event;
                    }
                });
        // Assigned after executeAsync, so a cancel issued between the two calls still sees the
        // previous command.
        activeRequest = cmd;

    }

    @Override
    public void openCardReader(final ModuleType[] cardModules,
                               long timeout, TimeUnit unit, final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSeconds);
        final OpenCardReaderByTypesCommand cmd =
                new OpenCardReaderByTypesCommand(cardModules, timeoutSeconds);
        //每次发起新的读卡请求时，设置类成员为null
        this.cardModules = null;
        executeAsync(cmd, timeoutSeconds + 3, TimeUnit.SECONDS, listener,
                new DeviceInvoker.ResultConverter() {
                    @Override
                    public DeviceEvent convert(TaskResult commandResult) {
                        return buildEvent(commandResult);
                    }

                    public OpenCardReaderEvent buildEvent(TaskResult commandResult) {
                        OpenCardReaderEvent event;
                        try {
                            TaskResult result = CardReaderModule.this.checkResponse(commandResult);
                            if (result == null) {
                                event = new OpenCardReaderEvent();
                            } else {
                                OpenCardReaderByTypesCommand.Result cardReaderResult =
                                        (OpenCardReaderByTypesCommand.Result) result;
                                // Same rule as the by-name form: the field is filled before the
                                // listener gets the event.
                                CardReaderModule.this.cardModules = cardReaderResult.getModuleTypes();
                                event = new OpenCardReaderEvent(CardReaderModule.this.cardModules);
                            }
                        } catch (Exception e) {
                            event = new OpenCardReaderEvent(e);
                        }
                        return event;
                    }
                });
        activeRequest = cmd;
    }

    @Override
    public void openCardReader(final OpenCardType[] cardTypes,
                               long timeout, TimeUnit unit,
                               final String message,
                               final CardRule rule,
                               final DeviceEventListener<OpenCardReaderEvent> listener) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        final OpenCardReaderCommand cmd =
                new OpenCardReaderCommand(cardTypes, timeoutSeconds, message, rule);
        //每次发起新的读卡请求时，设置类成员为null
        this.cardModules = null;
        executeAsync(cmd, timeoutSeconds + 3, TimeUnit.SECONDS, listener,
                new DeviceInvoker.ResultConverter() {
                    @Override
                    public DeviceEvent convert(TaskResult commandResult) {
                        return buildEvent(commandResult);
                    }

                    public OpenCardReaderEvent buildEvent(TaskResult commandResult) {
                        OpenCardReaderEvent event;
                        try {
                            TaskResult result = CardReaderModule.this.checkResponse(commandResult);
                            if (result == null) {
                                event = new OpenCardReaderEvent();
                            } else {
                                OpenCardReaderCommand.Result cardReaderResult =
                                        (OpenCardReaderCommand.Result) result;
                                CardReaderModule.this.cardModules = cardReaderResult.getModuleTypes();
                                // Unlike the by-module forms, the event also carries the card type
                                // and card info.
                                event = new OpenCardReaderEvent(CardReaderModule.this.cardModules, cardReaderResult.getCardType(), cardReaderResult.getCardInfo());
                            }
                        } catch (Exception e) {
                            event = new OpenCardReaderEvent(e);
                        }
                        return event;
                    }
                });
        activeRequest = cmd;
    }

    @Override
    public ModuleType[] openCardReader(String moduleName, ModuleType[] cardModules,
                                       long timeout, TimeUnit unit) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSeconds);
        final OpenCardReaderByNameCommand cmd =
                new OpenCardReaderByNameCommand(cardModules, timeoutSeconds, moduleName);
        // Set before the blocking call so that cancelCardRead, called from another thread, can
        // cancel this read.
        activeRequest = cmd;
        OpenCardReaderByNameCommand.Result result =
                (OpenCardReaderByNameCommand.Result) executeWithTimeout(cmd, timeoutSeconds + 3, TimeUnit.SECONDS);
        // Never returns null: a missing reply gives an empty array.
        if (result == null) {
            return new ModuleType[0];
        }
        // The returned types are not stored, so getCardModules keeps its previous value.
        return result.getModuleTypes();
    }

    @Override
    public ModuleType[] openCardReader(ModuleType[] cardModules, long timeout, TimeUnit unit) {
        int timeoutSeconds = (int) unit.toSeconds(timeout);
        logger.debug("start card reader,timeout:" + timeoutSeconds);
        final OpenCardReaderByTypesCommand cmd =
                new OpenCardReaderByTypesCommand(cardModules, timeoutSeconds);
        // As in the by-name form, this is set before blocking so the read can be cancelled while
        // it waits.
        activeRequest = cmd;
        OpenCardReaderByTypesCommand.Result result =
                (OpenCardReaderByTypesCommand.Result) executeWithTimeout(cmd, timeoutSeconds + 3, TimeUnit.SECONDS);
        if (result == null) {
            return new ModuleType[0];
        }
        return result.getModuleTypes();

    }

    @Override
    public SwipResult openCardReaderWithAudio(ModuleType[] cardModules, int time, String openMagCardMessage, byte trackReadConfig, String readPrompt, WorkingKey pinKey, byte[] soundRecordingSwipeMag, byte[] soundRecordingSwipeIcc, byte[] soundRecordingSwipePass, byte[] swipeCardFailMag) {
        //每次发起新的读卡请求时，设置类成员为null
        this.cardModules = null;
        // time is used directly as seconds on the device, and the host waits time + 3 seconds.
        OpenCardAudioCommand.SwipeCardResponse result = (OpenCardAudioCommand.SwipeCardResponse) executeWithTimeout(
                new OpenCardAudioCommand(cardModules, time, openMagCardMessage, trackReadConfig,
                        readPrompt, pinKey, soundRecordingSwipeMag, soundRecordingSwipeIcc,
                        soundRecordingSwipePass, swipeCardFailMag), (time + 3), TimeUnit.SECONDS);
        if (result != null) {
            if (result.getSwipResult() == SwipResultType.SUCCESS) {
                // On success the reported types are stored for getCardModules.
                this.cardModules = result.getSupportedTypes();
                ModuleType moduleType = null;
                // A single module is reported as the result's module type; with zero or several
                // types it stays null.
                if(this.cardModules.length==1){
                    moduleType = this.cardModules[0];
                }
                // The first argument and the sixth argument of the result are passed as null.
                return new SwipResult(null, moduleType, result.getFirstTrackData(), result.getSecondTrackData(),
                        result.getThirdTrackData(), null,
                        result.getKsn(), result.getExtInfo(), result.getAccount(), result.getExpiryDate());
            } else {
                // A non-success reply is reported with only its result type.
                return new SwipResult(result.getSwipResult());
            }
        }
        // A missing reply is reported as SWIP_FAILED rather than null.
        return new SwipResult(SwipResultType.SWIP_FAILED);

    }
}
