package com.newland.mtype.module.external.fuiou;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The ME31 PIN pad module.
 */
public interface FuiouME31External extends Module {

    byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey macWorkingKey, byte[] macData, Map<Integer, Integer[]> multiApp);

    void readAmt(DispType dispType, String title, String amtStr, int maxAmt, int pointPos, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> lister, int timeout2);

    void readNumber(DispType dispType, String title, String amtStr, int maxAmt, int pointPos, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> lister, int timeout2);

    void cancelLastInput();

    SwipResult readTrack(SwiperReadModel[] supportModelEnum, byte[] trackEncryptKey, TrackSecurityPaddingType securityPadding, WorkingKey trackWorkingKey, String moduleType, byte[] fouKey, String dataMan, int trackIndex, int cardNumIndex, int cvv2Index, int certIndex);
}
