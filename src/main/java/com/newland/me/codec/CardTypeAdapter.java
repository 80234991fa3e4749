/*
 * Same scheme as CardSlotAdapter, with the four one-byte codes 0 to 3 for the chip card types.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * A chip card type as one byte, in the order of ICCardType.
 */
public class CardTypeAdapter extends EnumSerializer {
    public CardTypeAdapter() {
        super(ICCardType.class, new byte[][]{{0x00}, {0x01}, {0x02}, {0x03}});
    }
}
