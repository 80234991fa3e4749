/*
 * Builds a card read that reuses all of ReadSimposRequest's fields but takes the serial number as
 * raw bytes. It calls the package-private constructor, so no US-ASCII encoding is applied, and it
 * is bound to code 12 03.
 */
package com.newland.me.protocol.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtypex.task.TaskBinding;

/**
 * The ME15's card read: as ReadSimposRequest, with the serial number as bytes; the reply is a
 * ReadSimposRequest.SwipeResponse.
 */
@TaskBinding(code = {0x12, 0x03}, responseClass = ReadSimposRequest.SwipeResponse.class)
public class ReadEncryptMe15Request extends ReadSimposRequest {

    public ReadEncryptMe15Request(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType,
                                  WorkingKey workingKey, byte[] randomNum, byte[] serialNumber, String displayText) {
        super(readModel, paddingType, workingKey, randomNum, serialNumber, displayText);
    }
}
