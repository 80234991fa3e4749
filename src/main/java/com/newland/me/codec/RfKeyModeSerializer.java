/*
 * Registers RFKeyMode with EnumSerializer, passing an empty table of byte codes.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtypex.serializer.EnumSerializer;

public class RfKeyModeSerializer extends EnumSerializer {
    public RfKeyModeSerializer() {
        super(RFKeyMode.class, new byte[][]{});
    }
}
