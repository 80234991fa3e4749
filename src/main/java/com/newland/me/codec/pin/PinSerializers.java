/*
 * Groups the encoders for PIN settings as nested EnumSerializer subclasses.
 */
package com.newland.me.codec.pin;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * Codes of the PIN settings as the device takes them.
 */
public final class PinSerializers {

    /**
     * The private constructor keeps the holder from being created; only the nested classes are
     * used.
     */
    private PinSerializers() {
    }

    /** The key management type as one byte: MKSK 0, DUKPT 1, FIXED 2. */
    public static class PinManageTypeEncoder extends EnumSerializer {
        public PinManageTypeEncoder() {
            super(PinManageType.class, new byte[][]{{0x00}, {0x01}, {0x02}});
        }
    }
}
