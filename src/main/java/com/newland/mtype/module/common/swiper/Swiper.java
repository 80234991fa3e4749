package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * The magnetic stripe reader and code scanner.
 */
public interface Swiper extends Module {

    SwipResult readEncryptResult(SwiperReadModel[] readModel, WorkingKey workingKey, String displayText);

    SwipResult readEncryptResult(SwiperReadModel[] readModel, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber);

    SwipResult readEncryptResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber);

    SwipResult readEncryptResultMe15( SwiperReadModel[] readModel, WorkingKey workingKey, String displayText, byte[] randomNum, byte[] seriaNumber);

    SwipResult readPKIResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, int cardNoBeginIndex, byte[] randomNum, String displayText);

    SwipResult readPlainResult(SwiperReadModel[] readModel);

    SwipResult readSimposResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber);

    ScanCodeResult scanCode(byte scanMode,ScanReadModelType readModel,byte scanTimes,byte lightNum, byte[] mask, byte[] spaceCount, String startSentinel,ScanAffirmType affirm,int timeout);

    byte showQRCode(String qr_title,String qr_contents,byte beep,int timeout);
}
