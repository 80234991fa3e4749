/*
 * Maps BatteryChargeStatus values to wire codes by handing EnumSerializer four single-byte codes,
 * 0x00 through 0x03.
 */
package com.newland.me.codec;

import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtypex.serializer.EnumSerializer;

public class BatteryChargeStatusSerializer extends EnumSerializer {
    public BatteryChargeStatusSerializer() {
        super(BatteryChargeStatus.class, new byte[][]{{0x00}, {0x01}, {0x02}, {0x03}});
    }
}
