/*
 * Card reader module with two ways to wait for a card. Overloads that return a value hand back
 * their result directly. Overloads that return nothing report through a DeviceEventListener of
 * OpenCardReaderEvent. Every timeout is a count plus a TimeUnit.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import java.util.concurrent.TimeUnit;

/**
 * Opens the device's card readers and waits for a card.
 */
public interface CardReader extends Module {

    void cancelCardRead();

    void closeCardReader();

    ModuleType[] getSupportCardReaderModule();

    /**
     * Chooses readers by presentation type (OpenCardType) and returns a CardReaderResult with the
     * card data. The ModuleType overloads below return only which readers were opened.
     */
    CardReaderResult openCardReader(OpenCardType[] cardTypes, long timeout, TimeUnit unit, String message, CardRule cardRule);

    void openCardReader(String moduleName, ModuleType[] cardModules, long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener);

    void openCardReader(ModuleType[] cardModules, long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener);

    void openCardReader(OpenCardType[] cardTypes, long timeout, TimeUnit unit, String message, CardRule rule, DeviceEventListener<OpenCardReaderEvent> listener);

    ModuleType[] openCardReader(String moduleName, ModuleType[] cardModules, long timeout, TimeUnit unit);

    ModuleType[] openCardReader(ModuleType[] cardModules, long timeout, TimeUnit unit);

    SwipResult openCardReaderWithAudio(ModuleType[] cardModules, int time, String openMagCardMessage, byte trackReadConfig, String readPrompt, WorkingKey pinKey, byte[] soundRecordingSwipeMag, byte[] soundRecordingSwipeIcc, byte[] soundRecordingSwipePass, byte[] swipeCardFailMag);
}
