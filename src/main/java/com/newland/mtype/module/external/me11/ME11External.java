package com.newland.mtype.module.external.me11;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import java.util.concurrent.TimeUnit;

/**
 * The ME11 card reading module.
 */
public interface ME11External extends Module {

    DeviceInfo getDeviceInfo();

    ME11SwipResult openCardReader(ModuleType[] supportReader, long timeout, TimeUnit timeUnit, SwiperReadModel[] supportModelEnum, byte trackReadConfig, String readPrompt, WorkingKey pinKey, byte[] soundRecordingSwipeMag, byte[] soundRecordingSwipeIcc, byte[] soundRecordingSwipePass);
}
