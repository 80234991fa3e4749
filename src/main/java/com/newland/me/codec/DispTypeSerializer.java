/*
 * Maps DispType to wire codes via EnumSerializer with two single-byte codes, 0x00 and 0x01.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.serializer.EnumSerializer;

public class DispTypeSerializer extends EnumSerializer {
    public DispTypeSerializer() {
        super(DispType.class, new byte[][]{{0x00}, {0x01}});
    }
}
