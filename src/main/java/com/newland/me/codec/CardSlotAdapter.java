/*
 * Gives EnumSerializer one single-byte code for each slot; the table holds six entries, one for
 * each slot named above.
 */
package com.newland.me.codec;

import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * A slot as one byte: IC1 to IC3 are 0 to 2, SAM1 to SAM3 are 3 to 5.
 */
public class CardSlotAdapter extends EnumSerializer {
    public CardSlotAdapter() {
        super(ICCardSlot.class, new byte[][]{{0x00}, {0x01}, {0x02}, {0x03}, {0x04}, {0x05}});
    }
}
