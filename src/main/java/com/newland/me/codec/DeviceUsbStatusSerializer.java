/*
 * Maps DeviceUsbStatus to wire codes via EnumSerializer with two single-byte codes, 0x00 and 0x01.
 */
package com.newland.me.codec;

import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.serializer.EnumSerializer;

public class DeviceUsbStatusSerializer extends EnumSerializer {
    public DeviceUsbStatusSerializer() {
        super(DeviceUsbStatus.class, new byte[][]{{0x00}, {0x01}});
    }
}
