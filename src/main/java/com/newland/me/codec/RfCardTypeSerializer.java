/*
 * Registers RFCardType with EnumSerializer, passing an empty table of byte codes.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.serializer.EnumSerializer;

public class RfCardTypeSerializer extends EnumSerializer {
    public RfCardTypeSerializer() {
        super(RFCardType.class, new byte[][]{});
    }
}
